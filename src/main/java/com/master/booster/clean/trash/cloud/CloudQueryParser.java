/*
 * Turns queued path entries into the JSON body sent to the cloud lookup, and turns the reply into
 * AppInstallInfo records. buildRequestJson passes every name through RsaUtils.encryptRsaBase64
 * with one embedded key and joins the encoded parts with "|". parseResponse runs the reply through
 * decryptData and then parseItems, which reads a JSON array of objects. Both directions work on
 * PathEntry lists from PathRegistry and on AppInstallInfo from the model package.
 */
package com.master.booster.clean.trash.cloud;

import com.master.booster.clean.trash.cloud.PathRegistry.PathEntry;
import com.master.booster.locale.LocaleCodes;
import com.master.booster.clean.model.AppInstallInfo;
import com.master.booster.apptask.Logger;
import com.master.booster.apptask.RsaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Cloud result parser
 *
 */
public class CloudQueryParser {

	private static String decryptData(String encryptData) {
		return null;
	}

	/**
	 * Returns null when both lists are empty, which is the value the query loop in
	 * UnknownPathQuery stops on.
	 */
	public static String buildRequestJson(List<PathEntry> randomPathList,
			List<PathEntry> appFolderList) {
		if (randomPathList.size() == 0 && appFolderList.size() == 0) {
			return null;
		}
		JSONArray resultArray = new JSONArray();

		// All app-folder entries go into one object whose key is made of the encoded "android" and
		// "data" parts. Each value is the encoded "|pkg|app" or "|pkg", and entries without a
		// package are left out.
		if (appFolderList.size() > 0) {
			String _android = RsaUtils.encryptRsaBase64("android",
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
			String _data = RsaUtils.encryptRsaBase64("data",
					"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");

			JSONObject appfolder = new JSONObject();
			String key = "|" + _android + "|" + _data;

			JSONArray pathArray = new JSONArray();

			try {
				for (PathEntry appPath : appFolderList) {
					String _packageName = RsaUtils.encryptRsaBase64(
							appPath.packageName,
							"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
					String path;
					if (appPath.packageName != null && appPath.appName != null) {
						String _appName = RsaUtils.encryptRsaBase64(appPath.appName,
								"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
						path = "|" + _packageName + "|" + _appName;
					} else if (appPath.packageName != null) {
						path = "|" + _packageName;
					} else {
						continue;
					}
					pathArray.put(path);
				}
			    appfolder.put(key, pathArray);
				resultArray.put(appfolder);
			} catch (JSONException e) {
			}
		}

		// The remaining entries are grouped by their encoded package key, so several entries for
		// one package share a single JSON object. Because this is a HashMap, those objects follow
		// no fixed order.
		Map<String, List<String>> datas = new HashMap<String, List<String>>();

		for (PathEntry entry : randomPathList) {
			// Entries without a package are dropped entirely.
			if (entry.packageName == null) {
				continue;
			}
			String _packageName = "|"
					+ RsaUtils.encryptRsaBase64(entry.packageName,
							"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
			List<String> items = datas.get(_packageName);
			if (items == null) {
				items = new ArrayList<String>();
			}

			String _appName = null;
			String _subPath = null;
			// With both subPath and appName the value is "|app|sub", and with appName only it is
			// "|app". With neither, nothing is added, but the package key is still written,
			// possibly with an empty array.
			if (entry.subPath != null && entry.appName != null) {
				_appName = RsaUtils.encryptRsaBase64(entry.appName,
						"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
				_subPath = RsaUtils.encryptRsaBase64(entry.subPath,
						"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
				items.add("|" + _appName + "|" + _subPath);
			} else if (entry.appName != null) {
				_appName = RsaUtils.encryptRsaBase64(entry.appName,
						"MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAIx+PDV03lrb3J0Jc8Oo9c9GjtND/dJSVyFKqIzCevjbtz8oyBgdLqkgGC+wGtaX2BkwPImlP0oA9Dfl6Zzu5e8CAwEAAQ==");
				items.add("|" + _appName);
			}

			if (QueryDebug.DEBUG) {
				Logger.debug("TrashQueryCloud",
						"请求路径=/" + entry.packageName + "/" + entry.appName
								+ "/" + entry.subPath + ",加密后的路径 = |" + _packageName
								+ "|" + _appName + "|" + _subPath);
			}

			datas.put(_packageName, items);

		}

		for (Map.Entry<String, List<String>> entry : datas.entrySet()) {
			String key = entry.getKey();
			JSONObject keyObject = new JSONObject();
			JSONArray valueArray = new JSONArray();
			for (String item : entry.getValue()) {
				valueArray.put(item);
			}

			try {
				keyObject.put(key, valueArray);
				resultArray.put(keyObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// org.json escapes "/" as "\/", and Base64 text can contain slashes; removing every
		// backslash restores the plain slashes in the body that is sent.
		return resultArray.toString().replace("\\", "");
	}

	public static List<AppInstallInfo> parseResponse(String encryptData,
			String currentLocale) {
		String data = null;
		data = decryptData(encryptData);
		if (QueryDebug.DEBUG) {
			Logger.debug("TrashQueryCloud", "数据解密 ：" + data);
		}
		return parseItems(data, currentLocale);
	}

	/**
	 * Returns null for null input, and also for any parse error, which discards any items already
	 * read.
	 */
	private static List<AppInstallInfo> parseItems(String data,
			String currentLocale) {

		if (data == null) {
			return null;
		}

		List<AppInstallInfo> list = new ArrayList<AppInstallInfo>();
		try {

			JSONArray jsonArray = new JSONArray(data);

			final int length = jsonArray.length();

			for (int i = 0; i < length; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				AppInstallInfo info = new AppInstallInfo();
				info.id = jsonObject.optString("id");
				info.type = jsonObject.optInt("type");
				// Records of type 1 keep only id and type; every other type also reads
				// descriptions, suggestions, path and the app list. Missing strings come back as
				// "" from optString and missing numbers as 0, except lid, which defaults to 1.
				if (info.type != 1) {
					info.description = jsonObject.optString("desc");
					info.descriptionId = jsonObject.optLong("desc_id");
					info.localDescription = jsonObject.optString("local_desc");
					// localeIndex comes from the caller's locale, not from the record.
					info.localeIndex = LocaleCodes.localeIndex(currentLocale);
					info.updateTime = jsonObject.optLong("utime");
					info.installDescription = jsonObject.optString("instDesc");
					info.installSuggestion = jsonObject.optInt("instSugg");
					info.localId = jsonObject.optInt("lid", 1);
					info.path = jsonObject.optString("path");
					info.uninstallDescription = jsonObject
							.optString("uninDesc");
					info.uninstallSuggestion = jsonObject.optInt("uninSugg");
					// Each element of "apps" becomes a PkgInfo added to info.packages. An absent
					// or empty array leaves packages as AppInstallInfo created it.
					JSONArray appArray = jsonObject.optJSONArray("apps");
					if (appArray != null && appArray.length() > 0) {
						for (int j = 0; j < appArray.length(); j++) {
							JSONObject appObject = appArray.getJSONObject(j); 
							String name = appObject.optString("name");
							String pkg = appObject.optString("pkg");
							AppInstallInfo.PkgInfo pkgInfo = info.createPkgInfo();
							pkgInfo.packageName = pkg;
							pkgInfo.name = name;
							info.packages.add(pkgInfo);
						}
					}
				}
				list.add(info);
			}

		} catch (Exception e) {
			return null;
		}
		if (QueryDebug.DEBUG) {
			int count = 1;
			for (AppInstallInfo appInstallInfo : list) {
				Logger.debug("TrashQueryCloud", "解析出来的数据 ，第" + count + "条 ，内容："
						+ appInstallInfo.toString());
				count++;
			}
		}
		return list;
	}
}
