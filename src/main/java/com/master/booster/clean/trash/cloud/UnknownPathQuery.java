/*
 * Drains PathRegistry one batch pair at a time, posts each encoded batch to the cloud lookup
 * service, and collects readable paths and parsed AppInstallInfo records. query drives the loop
 * and reports to an optional QueryCallback. Results are written through
 * BoostDatabase.dispatchUpdate only when a callback is supplied.
 */
package com.master.booster.clean.trash.cloud;

import android.util.Pair;

import com.master.booster.BoostApplication;
import com.master.booster.net.HttpHelper;
import com.master.booster.clean.trash.cloud.PathRegistry.PathEntry;
import com.master.booster.database.BoostDatabase;
import com.master.booster.locale.LocaleCodes;
import com.master.booster.clean.model.AppInstallInfo;
import com.master.booster.apptask.Logger;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * cloud query;
 *
 */
public class UnknownPathQuery {

	private static volatile UnknownPathQuery INSTANCE = new UnknownPathQuery();

	private volatile boolean busy = false;

	private volatile boolean paused = false;

	private UnknownPathQuery() {

	}

	public static UnknownPathQuery getInstance() {
		return INSTANCE;
	}

	public interface QueryCallback {
		void onResult(List<String> paths, List<AppInstallInfo> items);

		void onError(int errorCode);

		void onStart();

		void onFinish();
	}

	private String toPath(String singlePath) {
		return "/" + singlePath;
	}

	/**
	 * Turns entries into readable paths: ordinary entries give "/pkg/app/sub/" with absent parts
	 * left out, and app-folder entries get the "/android/data" prefix, so package "foo" and app
	 * "bar" give "/android/data/foo/bar/". Ordinary paths come first in the result.
	 */
	private List<String> buildPaths(List<PathEntry> appFolderPaths,
			List<PathEntry> paths) {
		List<String> results = new ArrayList<String>();
		for (PathEntry entry : paths) {
			StringBuffer buf = new StringBuffer();
			if (entry.packageName != null) {
				buf.append(toPath(entry.packageName));
			}
			if (entry.appName != null) {
				buf.append(toPath(entry.appName));
			}
			if (entry.subPath != null) {
				buf.append(toPath(entry.subPath));
			}
			String subPath = buf.append("/").toString();
			results.add(subPath);
		}
		for (PathEntry entry : appFolderPaths) {
			StringBuffer buf = new StringBuffer();
			buf.append("/android/data");
			if (entry.packageName != null) {
				buf.append(toPath(entry.packageName));
			}
			if (entry.appName != null) {
				buf.append(toPath(entry.appName));
			}
			if (entry.subPath != null) {
				buf.append(toPath(entry.subPath));
			}
			String subPath = buf.append("/").toString();
			results.add(subPath);
		}
		return results;
	}

	/**
	 * onStart fires only when the first request is non-null, yet onFinish fires whenever a
	 * callback is given, even if nothing was sent.
	 */
	public void query(QueryCallback callBack) {
		long startTime = System.currentTimeMillis();
		List<PathEntry> paths = PathRegistry.getInstance().takeBatch();
		List<PathEntry> appFolderPaths = PathRegistry.getInstance().takeSecondBatch();

		final List<String> paths2Save = new ArrayList<String>();

		final List<AppInstallInfo> items2Save = new ArrayList<AppInstallInfo>();
		try {

			String requestString = CloudQueryParser.buildRequestJson(paths, appFolderPaths);

			if (QueryDebug.DEBUG) {
				Logger.debug("TrashQueryCloud", "=================================");
				Logger.debug("TrashQueryCloud", "未知路径请求 ：请求的 json =  "
						+ requestString);
			}
			if (callBack != null && requestString != null) {
				callBack.onStart();
			}
			String localeCode = LocaleCodes
					.currentLocaleCode(BoostApplication.getAppContext());
			// The loop ends once both queues are drained, because buildRequestJson then returns
			// null. Each pass sends one batch pair and takes the next pair at the bottom of the
			// loop.
			while (requestString != null) {
				// The same locale code is passed as both query parameters and to parseResponse.
				String url = "http: // cloud-query.example:8124/gcfront/getUnknownPath?dulocal=" + localeCode + "&lang=" + localeCode;
				Pair<Integer, String> reusltPair = HttpHelper
						.postForResult(BoostApplication.getAppContext(), url,
								requestString, null, "utf-8");
				int responseCode = reusltPair.first;
				String contentString = reusltPair.second;

				if (QueryDebug.DEBUG) {
					Logger.debug("TrashQueryCloud", "未知路径请求 ：responseCode = "
							+ responseCode + "contentString = " + contentString);
				}
				// On HTTP 200 the reported paths are those of the batch just sent, even when
				// parsing yields no items.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					List<String> paths2 = buildPaths(appFolderPaths, paths);
					List<AppInstallInfo> items = CloudQueryParser
							.parseResponse(contentString, localeCode);
					if (paths2 != null) {
						paths2Save.addAll(paths2);
					}
					if (items != null) {
						items2Save.addAll(items);
					}
					if (callBack != null) {
						callBack.onResult(paths2, items);
					}
				} else {
					// Any other status stores what was gathered so far, reports the code and
					// stops. The failed batch was already taken from the registry and is not put
					// back, while later entries stay queued.
					if (callBack != null) {
						BoostDatabase.getInstance().dispatchUpdate(paths2Save,
								items2Save, 12);
						callBack.onError(responseCode);
					}
					break;
				}
				paths = PathRegistry.getInstance().takeBatch();
				appFolderPaths = PathRegistry.getInstance().takeSecondBatch();
				requestString = CloudQueryParser.buildRequestJson(paths, appFolderPaths);
			}
		} catch (Exception e) {
			// An exception also ends the loop, and control falls through to the final store and
			// onFinish.
			if (QueryDebug.DEBUG) {
				Logger.debug("TrashQueryCloud", "未知路径请求 ：异常信息" + e);
			}
		}
		if (callBack != null) {
			BoostDatabase.getInstance().dispatchUpdate(paths2Save, items2Save, 12);
			callBack.onFinish();
		}
		if (QueryDebug.DEBUG) {
			Logger.debug("TrashQueryCloud", "未知路径请求 ：使用时间 = "
					+ (System.currentTimeMillis() - startTime));
		}
	}

}
