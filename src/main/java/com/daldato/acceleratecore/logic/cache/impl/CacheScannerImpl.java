/*
 * Cache scanner built on SnapshotList whose constructor captures the core context and then
 * resolves a service component from ComponentRegistry. Each lookup runs once, inside the
 * constructor.
 */
package com.daldato.acceleratecore.logic.cache.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.ComponentRegistry;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.logic.cache.api.CacheScanner;

/**
 * 缓存扫描组件.
 */
public class CacheScannerImpl extends SnapshotList<Object> implements CacheScanner {
    private Context context = null;

    private ServiceComponent scanService = null;

    public CacheScannerImpl() {
        context = AccelerateCore.getContext();
        initScanService();
    }

    private void initScanService() {
        // Looked up by the ServiceComponent class key and then cast, so a null result passes the
        // cast and a value of any other type throws ClassCastException.
        scanService = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);
    }
}
