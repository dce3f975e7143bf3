/*
 * Second singleton locator, separate from AccelerateCore's, binding the four framework component
 * interfaces to HandlerTask, LooperThread, EventDispatcher and TimedTask. Lookups use the
 * inherited getServiceFor, which synchronizes on ServiceRegistry.class, so both registries create
 * instances under the same lock.
 */
package com.daldato.acceleratecore.base;

import android.content.Context;

import com.daldato.acceleratecore.base.contract.Component;
import com.daldato.acceleratecore.base.contract.ModuleComponent;
import com.daldato.acceleratecore.base.contract.ServiceComponent;
import com.daldato.acceleratecore.base.contract.ServiceLocator;
import com.daldato.acceleratecore.base.contract.TaskComponent;
import com.daldato.acceleratecore.base.contract.ViewComponent;
import com.daldato.acceleratecore.base.framework.impl.EventDispatcher;
import com.daldato.acceleratecore.base.framework.impl.HandlerTask;
import com.daldato.acceleratecore.base.framework.impl.LooperThread;
import com.daldato.acceleratecore.base.framework.impl.ServiceRegistry;
import com.daldato.acceleratecore.base.framework.impl.TimedTask;

import java.util.HashMap;

/**
 * Component locator implementation. Contains the information on mappings
 * between the interface of a sub class and their implementation.
 */
public class ComponentRegistry extends ServiceRegistry {

	private static volatile ServiceLocator instance = null;

	@SuppressWarnings("unused")
	private static Context context = null;

	public ComponentRegistry() {
		// Each interface has one implementation at index 0, so locate, which passes a null
		// implementation class and thus selects index 0, resolves to that class.
		factories = new HashMap<Class<?>, ServiceBinding>();

		factories.put(ServiceComponent.class, new ServiceBinding(
				new Class<?>[] { HandlerTask.class }, new Component[1]));
		factories.put(ModuleComponent.class, new ServiceBinding(
				new Class<?>[] { LooperThread.class }, new Component[1]));
		factories.put(ViewComponent.class, new ServiceBinding(
				new Class<?>[] { EventDispatcher.class }, new Component[1]));
		factories.put(TaskComponent.class, new ServiceBinding(
				new Class<?>[] { TimedTask.class }, new Component[1]));
	}

	/**
	 * Same double-checked lazy creation as AccelerateCore.getInstance; the volatile field makes
	 * the finished registry visible to other threads.
	 */
	public static ServiceLocator get() {
		if (instance == null) {
			synchronized (ComponentRegistry.class) {
				if (instance == null) {
					instance = new ComponentRegistry();
				}
			}
		}

		return instance;
	}
}
