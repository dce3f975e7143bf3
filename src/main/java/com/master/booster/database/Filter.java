/*
 * Single-method predicate; AppTrashItem.fromCursor drops each row for which test returns true.
 */
package com.master.booster.database;

public interface Filter<T> {
    boolean test(T t);
}
