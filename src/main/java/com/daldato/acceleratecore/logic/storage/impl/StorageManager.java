/*
 * Storage index built on SnapshotList that owns a list of StorageRecord entries and two service
 * components for loading and saving. The constructor captures the core context and then resolves
 * both services from ComponentRegistry under the same key. It then creates an empty record list,
 * and loaded starts as false.
 */
package com.daldato.acceleratecore.logic.storage.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.ComponentRegistry;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.logic.storage.api.StorageIndex;

import java.util.ArrayList;
import java.util.List;

/**
 * 存储管理器.
 */
public class StorageManager extends SnapshotList<Object> implements StorageIndex {
    private Context context = null;

    private boolean loaded = false;

    private ServiceComponent loadTask = null;

    private ServiceComponent saveTask = null;

    private List<StorageRecord> records = null;

    public StorageManager() {
        context = AccelerateCore.getContext();
        initTasks();
    }

    private void initTasks() {
        loadTask = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);
        saveTask = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);

        // The list is created after the lookups, so records is non-null once the constructor
        // returns, even if a lookup yields null.
        records = new ArrayList<>();
    }

}
