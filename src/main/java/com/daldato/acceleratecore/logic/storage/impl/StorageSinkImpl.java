/*
 * Storage sink that holds a context and a key. The constructor stores the core context and runs an
 * empty initialize, which leaves key null.
 */
package com.daldato.acceleratecore.logic.storage.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;

public class StorageSinkImpl implements com.daldato.acceleratecore.logic.storage.api.StorageSink {
    private Context context = null;

    private String key = null;

    public StorageSinkImpl() {
        context = AccelerateCore.getContext();
        initialize();
    }

    private void initialize() {
    }
}
