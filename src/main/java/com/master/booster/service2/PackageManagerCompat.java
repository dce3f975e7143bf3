/*
 * Wraps hidden package-manager APIs reached by reflection: install location, package sizes,
 * freeing storage and the package manager service proxy. A static block resolves each member once,
 * and a failed lookup leaves its field null; the public methods check for null and return a
 * fallback value such as -1, null, false or INSTALL_LOCATION_AUTO. Size and storage requests
 * report their results later through the observers passed in.
 */
package com.master.booster.service2;

import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PackageManagerCompat {
	
	private static Field installLocationField;
	private static Class<?> packageParserClass;
	private static Constructor<?> packageParserConstructor;
	private static Method parsePackageMethod;
	private static Field signaturesField;
	private static Field packageNameField;
	private static Field applicationInfoField;
	private static Class<?> packageClass;
	private static Method collectCertificatesMethod;
	private static Method getInstallLocationMethod;
	private static Method getPackageSizeInfoMethod;
	private static Method freeStorageMethod;
	private static Class<?> iPackageManagerClass;
	private static Method asInterfaceMethod;
	
	// Hidden framework APIs are looked up by reflection.
	static{
		try {
			// A null field here makes getInstallLocation return -1.
			installLocationField = PackageInfo.class.getField("installLocation");
		} catch (SecurityException e) {
			installLocationField = null;
		} catch (NoSuchFieldException e) {
			installLocationField = null;
		}
		try {
			packageParserClass = Class.forName("android.content.pm.PackageParser", false, Thread.currentThread().getContextClassLoader());
			packageClass = Class.forName("android.content.pm.PackageParser$Package", false, Thread.currentThread().getContextClassLoader());
			Class<?>[] types;
			// From Lollipop parsePackage takes a File and flags; older versions also take a path
			// string and display metrics and use a parser constructed with a path.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				types = new Class<?>[]{File.class, int.class};
			}else{
				types = new Class<?>[]{File.class, String.class, DisplayMetrics.class, int.class};
				packageParserConstructor = packageParserClass.getConstructor(new Class<?>[]{String.class});
			}
			parsePackageMethod = packageParserClass.getDeclaredMethod("parsePackage", types);
			collectCertificatesMethod = packageParserClass.getDeclaredMethod("collectCertificates", new Class<?>[]{packageClass, int.class});
			signaturesField = packageClass.getField("mSignatures");
			packageNameField = packageClass.getField("packageName");
			applicationInfoField = packageClass.getField("applicationInfo");
		} catch (ClassNotFoundException e) {
			packageParserClass = null;
		} catch (NoSuchMethodException e) {
			packageParserConstructor = null;
			parsePackageMethod = null;
		} catch (NoSuchFieldException e) {
			applicationInfoField = null;
			packageNameField = null;
		}
		try {
			// Both methods are hidden on PackageManager; a failure on either nulls both.
			getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", new Class<?>[]{String.class, IPackageStatsObserver.class});
			freeStorageMethod = PackageManager.class.getMethod("freeStorageAndNotify", new Class<?>[]{long.class, IPackageDataObserver.class});
		} catch (NoSuchMethodException e) {
			getPackageSizeInfoMethod = null;
			freeStorageMethod = null;
		}
		try {
			iPackageManagerClass = Class.forName("android.content.pm.IPackageManager");
			// asInterface turns the raw package service binder into an IPackageManager proxy
			// object.
			asInterfaceMethod = Class.forName("android.content.pm.IPackageManager$Stub").getMethod("asInterface", new Class<?>[]{IBinder.class});
		} catch (Exception e) {
			iPackageManagerClass = null;
			asInterfaceMethod = null;
		}
		// If the interface class was not found, getMethod on null throws and the catch leaves the
		// method null.
		try{
			getInstallLocationMethod = iPackageManagerClass.getMethod("getInstallLocation");
		}catch(Exception e){
		}
	}
	
	/**
	 * Calls getInstallLocation on the package manager service proxy built from the binder
	 * ServiceManagerCompat returns; a missing method or any failure gives INSTALL_LOCATION_AUTO.
	 */
	public static int queryInstallLocation(){
		if(getInstallLocationMethod != null){
			try {
				IBinder service = ServiceManagerCompat.getService("package");
				Object pms = getPackageManagerService(service);
				return (Integer) getInstallLocationMethod.invoke(pms);
			} catch (Exception e) {
				return PackageInfo.INSTALL_LOCATION_AUTO;
			}
		}
		return PackageInfo.INSTALL_LOCATION_AUTO;
	}
	
	/**
	 * Reads pkgInfo.installLocation, or -1 when the field could not be resolved or read.
	 */
	public static int getInstallLocation(PackageInfo pkgInfo){
		if(installLocationField != null){
			try {
				return (Integer) installLocationField.get(pkgInfo);
			} catch (IllegalAccessException e) {
			}
		}
		return -1;
	}
	
	/**
	 * Returns the IPackageManager proxy for the binder, or null when asInterface is missing or the
	 * call fails.
	 */
	public static Object getPackageManagerService(IBinder service){
		if(asInterfaceMethod != null){
			try {
				return asInterfaceMethod.invoke(null, new Object[]{service});
			} catch (IllegalAccessException e) {
				
			} catch (InvocationTargetException e) {
				
			}
		}
		return null;
	}
	
	/**
	 * true only means the reflective call returned without an exception; how much was freed is
	 * reported through observer.
	 */
	public static boolean freeStorage(PackageManager pm, long freeStorageSize, IPackageDataObserver observer){
		if(freeStorageMethod != null){
			try {
				freeStorageMethod.invoke(pm, new Object[]{freeStorageSize, observer});
				return true;
			} catch (IllegalAccessException e) {
				return false;
			} catch (InvocationTargetException e) {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Same pattern for package sizes: the result arrives through observer's callback, and false
	 * means the call could not be made.
	 */
	public static boolean getPackageSize(PackageManager pm, String pkgName, IPackageStatsObserver observer){
		if(getPackageSizeInfoMethod != null){
			try {
				getPackageSizeInfoMethod.invoke(pm, new Object[]{pkgName, observer});
				return true;
			} catch (IllegalAccessException e) {
				return false;
			} catch (InvocationTargetException e) {
				return false;
			}
		}
		return false;
	}
}
