/*
 * Looks up system service binders by name through the hidden ServiceManager.getService, resolved
 * once by reflection; lookup and call failures are logged and yield null.
 */
package com.master.booster.service2;

import android.os.IBinder;

import com.master.booster.apptask.Logger;

import java.lang.reflect.Method;

public class ServiceManagerCompat {
	
	private static Class<?> serviceManagerClass;

	private static Method getServiceMethod;
	
	static{
		try {
			serviceManagerClass = Class.forName("android.os.ServiceManager", false, Thread.currentThread().getContextClassLoader());
			getServiceMethod = serviceManagerClass.getMethod("getService", new Class<?>[]{String.class});
		} catch (ClassNotFoundException e) {
			Logger.log("ServiceManagerCompat", "unexpected", e);
		} catch (NoSuchMethodException e) {
			Logger.log("ServiceManagerCompat", "unexpected", e);
		}
	}
	
	/**
	 * name is passed straight to getService, so it must be a String such as "package", otherwise
	 * the call fails and null is returned.
	 */
	public static IBinder getService(Object name){
		if(getServiceMethod != null){
			try {
				return (IBinder)getServiceMethod.invoke(null, new Object[]{name});
			} catch (Exception e) {
				Logger.log("ServiceManagerCompat", "unexpected", e);
			}
		}
		return null;
	}
}
