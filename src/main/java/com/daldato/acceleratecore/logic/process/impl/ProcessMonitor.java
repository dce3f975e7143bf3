/*
 * Process monitor built on SnapshotList that holds a running flag, CPU and memory usage figures
 * and two service components. The constructor captures the core context and then resolves both
 * services from ComponentRegistry. The flag starts as false and both figures start at zero.
 */
package com.daldato.acceleratecore.logic.process.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.ComponentRegistry;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.logic.process.api.ProcessObserver;

/**
 * 进程信息.
 */
public class ProcessMonitor extends SnapshotList<Object> implements ProcessObserver {
    private Context context = null;

    private boolean running = false;

    private double cpuUsage = 0;
    private double memUsage = 0;

    private ServiceComponent cpuTask = null;
    private ServiceComponent memTask = null;

    public ProcessMonitor() {
        context = AccelerateCore.getContext();
        initTasks();
    }

    private void initTasks() {
        cpuTask = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);
        // Uses the same ServiceComponent key as cpuTask, so both tasks are resolved with one
        // lookup key.
        memTask = (ServiceComponent)ComponentRegistry.get().locate(ServiceComponent.class);
    }

}
