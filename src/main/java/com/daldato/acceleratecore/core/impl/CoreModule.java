/*
 * Core module object. When obtained through AccelerateCore's registry, it is created once and
 * cached, because CoreModuleApi extends ComponentGroup. On construction it captures the shared
 * context and asks ComponentRegistry for two ServiceComponent objects.
 */
package com.daldato.acceleratecore.core.impl;

import android.content.Context;

import com.daldato.acceleratecore.AccelerateCore;
import com.daldato.acceleratecore.base.ComponentRegistry;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.framework.impl.SnapshotList;
import com.daldato.acceleratecore.core.api.CoreModuleApi;

public class CoreModule extends SnapshotList<Object> implements CoreModuleApi {

    private Context context = null;

    private boolean ready = false;

    private ServiceComponent firstService = null;
    private ServiceComponent secondService = null;

    public CoreModule() {
        context = AccelerateCore.getContext();
        initServices();
    }

    /**
     * Obtain the needed services from the component registry.
     */
    private void initServices() {
        // Each locate call returns a new HandlerTask unless ServiceComponent extends
        // ComponentGroup, in which case both fields hold one cached instance. A call yields null
        // if reflection fails.
        firstService = (ServiceComponent) ComponentRegistry.get().locate(
                ServiceComponent.class);

        secondService = (ServiceComponent) ComponentRegistry.get().locate(
                ServiceComponent.class);
    }

}
