/*
 * Callback that receives the package name when an installed package is replaced or removed.
 */
package com.master.booster.j.appmanager;

public interface AppChangeListener {
    void onPackageReplaced(String packageName);

    void onPackageRemoved(String packageName);
}
