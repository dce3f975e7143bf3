/*
 * Cache cleaner whose constructor first captures the core context and then runs initialize.
 * initialize looks up the storage index through the AccelerateCore locator and derives cacheLimit
 * from total memory.
 */
package com.daldato.acceleratecore.logic.cache.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.util.MemInfoReader;
import com.daldato.acceleratecore.logic.cache.api.CacheCleaner;
import com.daldato.acceleratecore.logic.storage.api.StorageIndex;

/**
 * 缓存管理器.
 */
public class CacheManager implements CacheCleaner {
    private Context context = null;

    private StorageIndex storageIndex = null;

    private long cacheLimit = 0;

    public CacheManager() {
        context = AccelerateCore.getContext();
        initialize();
    }

    private void initialize() {

        // 查找存储索引.
        storageIndex = (StorageIndex)AccelerateCore.getInstance().locate(StorageIndex.class);

        // Total memory is multiplied by 1024 in long arithmetic, so a reading of 2,000,000 gives a
        // limit of 2,048,000,000.
        cacheLimit = MemInfoReader.getTotalMemory() * 1024L;
    }
}
