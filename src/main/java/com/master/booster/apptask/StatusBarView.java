/*
 * Plain View subclass; its type lets the helper recognize bars it inserted earlier.
 */
package com.master.booster.apptask;

import android.content.Context;
import android.view.View;

public class StatusBarView extends View {
    public StatusBarView(Context context) {
        super(context);
    }
}
