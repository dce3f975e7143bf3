/*
 * Record that is both an InfoProvider and a StorageItem and carries a count, size, key, sink and a
 * maxCount of 400. InfoProvider's constructor runs first, and then this class sets its own context
 * and runs its own empty initialize.
 */
package com.daldato.acceleratecore.logic.storage.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.logic.info.impl.InfoProvider;
import com.daldato.acceleratecore.logic.storage.api.StorageItem;
import com.daldato.acceleratecore.logic.storage.api.StorageSink;

/**
 * 存储项实现.
 */
public class StorageRecord extends InfoProvider implements StorageItem {
    private Context context = null;

    private int recordCount = 0;
    private int recordSize = 0;

    private String recordKey = null;

    private int maxCount = 400;

    private StorageSink sink = null;

    public StorageRecord() {
        context = AccelerateCore.getContext();
        initialize();
    }

    /**
     * This method is private, so it does not override InfoProvider.initialize, and each
     * constructor calls its own version.
     */
    private void initialize() {
        
    }
}
