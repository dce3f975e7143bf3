/*
 * The shared contract for groups and leaves. compareTo orders siblings, with larger items first in
 * both implementations.
 */
package com.master.booster.ui.trash;

import android.graphics.drawable.Drawable;

public interface TrashNode extends Comparable<TrashNode> {

    Drawable getIcon();

    void setChecked(boolean checked,boolean refreshParents);

    String getTitle();

    String getSubtitle();

    long getSelectedSize();

    boolean isChecked();

    boolean isPartial();

    long getSize();
}
