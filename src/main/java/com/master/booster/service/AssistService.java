package com.master.booster.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.master.booster.config.DebugFlags;

public class AssistService extends Service{
    private static final String TAG = AssistService.class.getSimpleName();

    public class LocalBinder extends Binder {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DebugFlags.enabled) {
            Log.d(TAG, "onDestroy");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "onBind");
        }
        return new LocalBinder();
    }
}
