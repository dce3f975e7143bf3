/*
 * Cache tracker that links scanning, cleaning and storage by resolving each collaborator once, in
 * its constructor. Two service components come from ComponentRegistry. The scanner, cleaner and
 * storage index come from the AccelerateCore locator, each keyed by its interface class. The
 * context is captured before these lookups, and cleaning starts as false.
 */
package com.daldato.acceleratecore.logic.cache.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.ComponentRegistry;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.logic.cache.api.CacheCleaner;
import com.daldato.acceleratecore.logic.cache.api.CacheScanner;
import com.daldato.acceleratecore.logic.cache.api.CacheTracker;
import com.daldato.acceleratecore.logic.storage.api.StorageIndex;

/**
 * 缓存跟踪器.
 */
public class CacheTrackerImpl extends SnapshotList<Object> implements CacheTracker {
    private Context context = null;

    private boolean cleaning = false;

    private ServiceComponent scanService = null;
    private ServiceComponent cleanService = null;

    private CacheScanner scanner = null;
    private CacheCleaner cleaner = null;

    private StorageIndex storageIndex = null;

    public CacheTrackerImpl() {
        context = AccelerateCore.getContext();
        initComponents();
    }

    private void initComponents() {
        scanService = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);
        // Uses the same ServiceComponent key as scanService on the line above, so both fields are
        // resolved with one lookup key.
        cleanService = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);

        // The result is cast to the requested interface, so a null passes the cast and any other
        // type throws ClassCastException.
        scanner = (CacheScanner)AccelerateCore.getInstance().locate(CacheScanner.class);
        cleaner = (CacheCleaner)AccelerateCore.getInstance().locate(CacheCleaner.class);

        storageIndex = (StorageIndex)AccelerateCore.getInstance().locate(StorageIndex.class);

    }
}
