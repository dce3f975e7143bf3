/*
 * Rejects an app item when any of its plus-separated package hashes is in a fixed set. With "a+b"
 * and a set holding "b", test returns true, so fromCursor drops the item.
 */
package com.master.booster.database;

import java.util.HashSet;

public class WhitelistFilter implements Filter<AppTrashItem> {
    private HashSet<String> whitelist;

    public WhitelistFilter(Iterable<String> whitelists) {
        HashSet<String> set = new HashSet<>();
        for (String s : whitelists) {
            set.add(s);
        }
        this.whitelist = set;
    }

    @Override
    public boolean test(AppTrashItem item) {
        for (String packageHash : item.getPackageHashes()) {
            if (whitelist.contains(packageHash)) {
                return true;
            }
        }
        return false;
    }
}
