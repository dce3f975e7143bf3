package com.daldato.acceleratecore.base.framework.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldato.acceleratecore.base.contract.Callback;
import com.daldato.acceleratecore.base.contract.TaskComponent;

import java.util.Timer;

/**
 * For dealing with simple task invoked with a timer.
 */
public class TimedTask implements TaskComponent {

	private Timer timer = null;

	private Callback listener = null;

	private Handler handler = null;

	private boolean running = false;

	private Object lock = null;

	/********************** Constructor *********************************/

	public TimedTask() {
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
				// 4096 ends the task, 4097 is a single tick
				if (4096 == msg.what) {
					if (listener != null) {
						listener.onComplete();
					}

					reset();
				} else if (4097 == msg.what) {
					if (listener != null) {
						listener.onComplete();
					}
				}
			}
		};

	}

	/**
	 * Reset the running status to stopped,
	 */
	private void reset() {
		synchronized (lock) {
			running = false;
			timer = null;
			listener = null;
		}
	}
}
