/*
 * Single callback that receives an Android Message and returns nothing.
 */
package com.daldato.acceleratecore.base.contract;

import android.os.Message;

public interface MessageHandler {
    void handleMessage(Message msg);
}
