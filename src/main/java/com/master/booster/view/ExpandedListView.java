/*
 * An ExpandableListView that measures itself at most the screen width wide and up to 20000 px
 * tall, so it grows to fit its content.
 */
package com.master.booster.view;

import android.content.Context;
import android.view.View;
import android.widget.ExpandableListView;

import com.master.booster.apptask.DisplayUtils;

public class ExpandedListView extends ExpandableListView{

    private Context context;

    public ExpandedListView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenWidth(),View.MeasureSpec.AT_MOST);
        int expandSpec = View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST);
        // Both of the parent's specs are ignored in favour of the two specs built above.
        super.onMeasure(widthSpec,expandSpec);
    }
}
