package com.daldato.acceleratecore.base.framework.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A list for creating snapshot to avoid multithread issues.
 */
public abstract class SnapshotList<T> {

	protected List<T> items = new ArrayList<T>();

	/**
	 * Writers must also lock items for the copy to be consistent.
	 */
	protected List<T> snapshot() {
		List<T> snapList = null;

		synchronized (items) {
			snapList = new ArrayList<T>(items);
		}

		return snapList;
	}
}
