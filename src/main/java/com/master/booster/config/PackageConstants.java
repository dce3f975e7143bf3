/*
 * Derives broadcast action strings from the application's package name at class initialization, so
 * the application context must exist before any field is first read.
 */
package com.master.booster.config;

import com.master.booster.BoostApplication;

public class PackageConstants {

  public final static String appPackageName =
          BoostApplication.getAppContext().getPackageName();

  public final static String appPackage = appPackageName;

  /**
   * For a package p this yields p.action.PKG_CHANGE.
   */
  public final static String pkgChangeAction =
          appPackageName + ".action.PKG_CHANGE";

  public final static String enterAppAction =
          appPackageName + ".action.ENTER_APP";

  public final static String exitAppAction =
          appPackageName + ".action.EXIT_APP";

  public static  int sequence = 1;
}
