package com.daldato.acceleratecore.base.framework.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.daldato.acceleratecore.base.contract.MessageHandler;
import com.daldato.acceleratecore.base.contract.ModuleComponent;

/**
 * For dealing with complex requirements with the worker thread.
 */
public class LooperThread implements ModuleComponent {

	public Handler handler = null;

	private Thread thread = null;

	private Runnable loopTask = null;

	private Looper looper = null;

	private MessageHandler listener = null;

	private boolean running = false;

	private Object lock = null;

	/********************** Constructor *********************************/

	public LooperThread() {
		init();
	}

	/********************** Private Methods *********************************/

	/**
	 * Do the task initialization.
	 */
	private void init() {
		lock = new Object();

		/**
		 * Setup the work to be processed by the worker thread.
		 */
		loopTask = new Runnable() {
			@Override
			public void run() {
				// Must come before the Handler below. A Handler built without a looper binds to
				// the calling thread's looper, here the worker's.
				Looper.prepare();
				looper = Looper.myLooper();
				// Public but null until the worker thread has run this far.
				handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// 4096 stops the loop
						if (4096 == msg.what) {
							// quit() drops any messages still queued, and Looper.loop() then
							// returns, ending the thread.
							looper.quit();

							reset();
						} else if (listener != null) {
							// Every what other than 4096 is forwarded, on the worker thread.
							listener.handleMessage(msg);
						}
					}
				};

				Looper.loop();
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
			thread = null;
		}
	}
}
