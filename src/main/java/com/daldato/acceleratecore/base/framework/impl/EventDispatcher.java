/*
 * Delivers queued items to registered listeners on two threads. A worker loop takes items from the
 * queue in first-in, first-out order and calls onItemAdded for each listener on the worker thread.
 * It then posts the item to the main thread, where onItemRemoved is called for the same listeners.
 * Listener iteration works on a copy from snapshot() while holding the items lock.
 */
package com.daldato.acceleratecore.base.framework.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldato.acceleratecore.base.contract.Listener;
import com.daldato.acceleratecore.base.contract.ViewComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EventDispatcher extends SnapshotList<Listener> implements
		ViewComponent {

	private Thread worker = null;

	private Runnable task = null;
	private Handler handler = null;

	private boolean running = false;
	private List<Object> queue = null;

	private Object lock = null;

	/********************** Constructor *********************************/

	public EventDispatcher() {
		init();
	}

	/********************** Private Methods *********************************/

	private void init() {
		lock = new Object();
		queue = new ArrayList<Object>();

		// Bound to the main looper, so onItemRemoved always runs on the UI thread after
		// onItemAdded for that item has finished on the worker.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 4096 carries an item that the worker thread has handled
				if (4096 == msg.what) {
					synchronized (items) {
						List<Listener> snapshot = snapshot();
						for (Iterator<Listener> iter = snapshot.iterator(); iter
								.hasNext();) {
							Listener listener = iter.next();
							listener.onItemRemoved(msg.obj);
						}
					}
				}
			}
		};

		/**
		 * Setup the work to be processed by the worker thread.
		 */
		task = new Runnable() {
			@Override
			public void run() {
				Object target = null;
				while (true) {
					synchronized (queue) {
						// An item instance will be obtained from the queue.
						while (queue.size() == 0) {
							try {
								queue.wait();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						target = queue.get(0);
						queue.remove(0);
					}

					synchronized (items) {
						List<Listener> snapshot = snapshot();
						for (Iterator<Listener> iter = snapshot.iterator(); iter
								.hasNext();) {
							Listener listener = iter.next();
							listener.onItemAdded(target);
						}
					}

					Message msg = new Message();
					msg.what = 4096;
					msg.obj = target;
					handler.sendMessage(msg);
				}
			}
		};
	}
}
