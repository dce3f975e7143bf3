/*
 * Acts as the application-wide service locator for the acceleration engine. It is a lazily created
 * singleton whose constructor maps each public interface to the class or classes that implement
 * it. Lookups go through the inherited getServiceFor, which picks an implementation by index and
 * creates it by reflection with its no-argument constructor. It reuses that object only for
 * interfaces extending ComponentGroup. Static getters expose a shared context and an
 * initialization flag.
 */
package com.daldato.acceleratecore;

import android.content.Context;

import com.daldato.acceleratecore.base.contract.Component;
import com.daldato.acceleratecore.base.contract.ServiceLocator;
import com.daldato.acceleratecore.base.framework.impl.ServiceRegistry;
import com.daldato.acceleratecore.core.api.CoreModuleApi;
import com.daldato.acceleratecore.core.impl.CoreModule;
import com.daldato.acceleratecore.logic.clean.api.CleanPathsProvider;
import com.daldato.acceleratecore.logic.clean.api.CleanResult;
import com.daldato.acceleratecore.logic.clean.api.CleanService;
import com.daldato.acceleratecore.logic.clean.impl.CleanMgr;
import com.daldato.acceleratecore.logic.clean.impl.CleanPathsProviderImpl;
import com.daldato.acceleratecore.logic.clean.impl.CleanResultImpl;
import com.daldato.acceleratecore.logic.info.api.InfoItem;
import com.daldato.acceleratecore.logic.info.impl.InfoProvider;
import com.daldato.acceleratecore.logic.cache.api.CacheCleaner;
import com.daldato.acceleratecore.logic.cache.api.CacheScanner;
import com.daldato.acceleratecore.logic.cache.api.CacheTracker;
import com.daldato.acceleratecore.logic.cache.impl.CacheTrackerImpl;
import com.daldato.acceleratecore.logic.cache.impl.CacheManager;
import com.daldato.acceleratecore.logic.cache.impl.CacheScannerImpl;
import com.daldato.acceleratecore.logic.process.api.ProcessObserver;
import com.daldato.acceleratecore.logic.process.impl.ProcessMonitor;
import com.daldato.acceleratecore.logic.storage.api.StorageIndex;
import com.daldato.acceleratecore.logic.storage.api.StorageItem;
import com.daldato.acceleratecore.logic.storage.api.StorageSink;
import com.daldato.acceleratecore.logic.storage.impl.StorageLoader;
import com.daldato.acceleratecore.logic.storage.impl.StorageManager;
import com.daldato.acceleratecore.logic.storage.impl.StorageRecord;
import com.daldato.acceleratecore.logic.storage.impl.StorageSinkImpl;

import java.util.HashMap;

/**
 * The entry class for initializing the acceleration engine.
 */

public class AccelerateCore extends ServiceRegistry {

	/**
	 * Volatile so that the double-checked locking in getInstance publishes a fully constructed
	 * registry to other threads.
	 */
	private static volatile ServiceLocator instance = null;

	private static Context appContext = null;

	/**
	 * Zero means not initialized; isInitialized treats any non-zero value as initialized.
	 */
	private static int initFlag = 0;

	public AccelerateCore() {
		// Each binding pairs an array of implementation classes with an equal-length array of
		// instance slots. A slot is filled only when the interface extends ComponentGroup, as
		// CoreModuleApi does, so that object is created once and then reused.
		factories = new HashMap<Class<?>, ServiceBinding>();

		factories.put(ProcessObserver.class, new ServiceBinding(
				new Class<?>[] { ProcessMonitor.class }, new Component[1]));

		factories.put(CacheTracker.class, new ServiceBinding(
				new Class<?>[] { CacheTrackerImpl.class }, new Component[1]));
		factories.put(CacheScanner.class, new ServiceBinding(
				new Class<?>[] { CacheScannerImpl.class }, new Component[1]));
		factories.put(CacheCleaner.class, new ServiceBinding(
				new Class<?>[] { CacheManager.class }, new Component[1]));

		factories.put(CoreModuleApi.class, new ServiceBinding(
				new Class<?>[] { CoreModule.class }, new Component[1]));

		factories.put(CleanService.class, new ServiceBinding(
				new Class<?>[] { CleanMgr.class }, new Component[1]));
		factories.put(CleanResult.class, new ServiceBinding(
				new Class<?>[] { CleanResultImpl.class }, new Component[1]));
		factories.put(
				CleanPathsProvider.class,
				new ServiceBinding(new Class<?>[] { CleanPathsProviderImpl.class },
						new Component[1]));

		factories.put(StorageIndex.class, new ServiceBinding(
				new Class<?>[] { StorageManager.class }, new Component[1]));
		factories.put(StorageItem.class, new ServiceBinding(
				new Class<?>[] { StorageRecord.class }, new Component[1]));

		// This is the only binding with two implementations. locate returns StorageSinkImpl at
		// index 0, while getServiceFor(StorageSink.class, StorageLoader.class) finds index 1. The
		// two-slot array holds one cached object per index.
		factories.put(StorageSink.class, new ServiceBinding(
				new Class<?>[] { StorageSinkImpl.class,
						StorageLoader.class }, new Component[2]));
		factories.put(InfoItem.class, new ServiceBinding(
				new Class<?>[] { InfoProvider.class }, new Component[1]));
	}

	public static boolean isInitialized() {
		return initFlag != 0;
	}

	/**
	 * Creates the registry lazily on the first call; the second null check inside the lock stops
	 * two threads that both saw null from building two registries.
	 */
	public static ServiceLocator getInstance() {
		if (instance == null) {
			synchronized (AccelerateCore.class) {
				if (instance == null) {
					instance = new AccelerateCore();
				}
			}
		}

		return instance;
	}

	/**
	 * CoreModule reads this in its constructor, so a module sees the value current at the moment
	 * it is built.
	 */
	public static Context getContext() {
		return appContext;
	}
}
