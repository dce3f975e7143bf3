/*
 * Process-wide holder of two queues of lowercased path entries waiting for a cloud lookup. The
 * two-argument addPath feeds app-folder entries and the three-argument one feeds other paths;
 * takeSecondBatch and takeBatch drain them in chunks. Entries keep insertion order, and null parts
 * stay null.
 */
package com.master.booster.clean.trash.cloud;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PathRegistry {

	private static volatile PathRegistry INSTANCE;

	private final int batchSize = 20;

	private LinkedList<PathEntry> paths = new LinkedList<PathEntry>();

	private LinkedList<PathEntry> appFolders = new LinkedList<PathEntry>();

	public class PathEntry {
		public String packageName;
		public String appName;
		public String subPath;
	}

	private PathRegistry() {

	}

	/**
	 * Double-checked locking on the volatile field creates the single instance lazily.
	 */
	public static PathRegistry getInstance() {
		if (INSTANCE == null) {
			synchronized (PathRegistry.class) {
				if (INSTANCE == null) {
					INSTANCE = new PathRegistry();
				}
			}
		}
		return INSTANCE;
	}

	public void addPath(String packageName, String appName) {
		PathEntry unknownPath = new PathEntry();
		unknownPath.packageName = (packageName == null ? null : packageName.toLowerCase());
		unknownPath.appName = (appName == null ? null : appName.toLowerCase());
		appFolders.add(unknownPath);
	}

	public void addPath(String packageName, String appName, String subPath) {
		PathEntry unknownPath = new PathEntry();
		unknownPath.packageName = (packageName == null ? null : packageName.toLowerCase());
		unknownPath.appName = (appName == null ? null : appName.toLowerCase());
		unknownPath.subPath = (subPath == null ? null : subPath.toLowerCase());
		paths.add(unknownPath);
	}

	/**
	 * Returns at most batchSize entries from the front and removes them; for example, 45 queued
	 * entries come out as 20, 20, 5, then empty lists. With 20 or fewer queued, all are copied and
	 * the queue is cleared.
	 */
	public List<PathEntry> takeBatch() {
		List<PathEntry> batchList = new ArrayList<PathEntry>();
		if (paths.size() > batchSize) {
			for (int i = 0; i < batchSize; i++) {
				PathEntry path = paths.pollFirst();
				if (path != null) {
					batchList.add(path);
				}
			}
		} else {
			batchList = new ArrayList<PathEntry>(paths);
			paths.clear();
		}
		return batchList;
	}

	/**
	 * Same batching as takeBatch, applied to the app-folder queue.
	 */
	public List<PathEntry> takeSecondBatch() {
		List<PathEntry> batchList = new ArrayList<PathEntry>();
		if (appFolders.size() > batchSize) {
			for (int i = 0; i < batchSize; i++) {
				PathEntry path = appFolders.pollFirst();
				if (path != null) {
					batchList.add(path);
				}
			}
		} else {
			batchList = new ArrayList<PathEntry>(appFolders);
			appFolders.clear();
		}
		return batchList;
	}

}
