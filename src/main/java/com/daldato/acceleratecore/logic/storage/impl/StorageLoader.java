/*
 * Storage sink that captures the core context on construction and then runs an empty initialize.
 * version starts at zero.
 */
package com.daldato.acceleratecore.logic.storage.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;

public class StorageLoader implements com.daldato.acceleratecore.logic.storage.api.StorageSink {
    private Context context = null;

    private int version = 0;

    public StorageLoader() {
        context = AccelerateCore.getContext();
        initialize();
    }

    private void initialize() {
        
    }
}
