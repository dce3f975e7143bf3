package com.daldato.acceleratecore.base.framework.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldato.acceleratecore.base.contract.Lifecycle;
import com.daldato.acceleratecore.base.contract.ServiceComponent;

/**
 * For dealing with task with simple logics.
 */
public class HandlerTask implements ServiceComponent {

	private Thread worker = null;

	private Runnable task = null;

	private Handler handler = null;

	private Lifecycle listener = null;

	private boolean running = false;

	private Object lock = null;

	/********************** Constructor *********************************/

	public HandlerTask() {
		init();
	}

	/********************** Private Methods *********************************/
	
	/**
	 * Do the task initialization.
	 */
	private void init() {
		lock = new Object();

		/**
		 * The handler will be used for sending the reset message to the main
		 * thread to run deferred.
		 */
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 4096 marks the end of the task
				if (4096 == msg.what) {
					// Read before reset(), which clears the listener.
					if (listener != null) {
						listener.stop();
					}

					reset();
				}
			}
		};

		/**
		 * Setup the work to be processed by the worker thread.
		 */
		task = new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.start();
				}

				Message msg = new Message();
				msg.what = 4096;
				handler.sendMessage(msg);
			}
		};

	}

	/**
	 * Reset the running status to stopped,
	 */
	private void reset() {
		synchronized (lock) {
			running = false;
			listener = null;
			worker = null;
		}
	}
}
