/*
 * Declares one operation that asks a scan to stop.
 */
package com.master.booster.clean;

public interface ScanCancelable {
    public void cancel();
}
