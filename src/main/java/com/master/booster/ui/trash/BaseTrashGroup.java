/*
 * Abstract trash group that only passes its parent up to TrashGroup.
 */
package com.master.booster.ui.trash;

public abstract class BaseTrashGroup extends TrashGroup {
    BaseTrashGroup(TrashGroup parent) {
        super(parent);
    }
}
