/*
 * Holds a static debug switch, read by the logging and alarm code, and a revision number.
 */
package com.master.booster.config;

public class DebugFlags {
  public static boolean enabled = false;
  public static int revision = 1;
}
