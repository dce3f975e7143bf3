/*
 * An overlay menu: it inflates a frame with a menu area and adds three text items to it, tagged 1,
 * 2 and 3 and titled from parallel arrays. Tapping an item passes its tag to the registered
 * OnMenuItemClickListener, if there is one, and then hides the whole view. Any other touch that
 * reaches this view also hides it and is consumed.
 */
package com.master.booster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;

/**
 * Setting menu.
 */
public class SettingMenuView extends FrameLayout implements View.OnClickListener{

    private LinearLayout menuArea;
    private Context context;
    /**
     * tagIds and titleResIds are parallel arrays: index i gives the tag and title of the i-th
     * item. Both need at least three entries for the loop in initViews.
     */
    private int[] tagIds = {1,2,3};
    private int[] titleResIds = {R.string.settings_page_title, R.string.smart_locker_title, R.string.about_page_title};
    private OnMenuItemClickListener listener;

    public SettingMenuView(Context context) {
        super(context);
        initViews(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SettingMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.setting_menu_view, this);
        menuArea = findViewById(R.id.menu_area);

        for (int i = 0;i < 3;++i) {
            // Inflating with menuArea as root attaches the item and returns menuArea, not the
            // item, so the new item is fetched as the last child.
            LayoutInflater.from(this.context).inflate(R.layout.setting_menu_item_view, menuArea);
            View itemView = menuArea.getChildAt(menuArea.getChildCount() - 1);
            TextView tv = itemView.findViewById(R.id.setting_item_tv);
            tv.setTag(tagIds[i]);
            tv.setOnClickListener(this);
            tv.setText(titleResIds[i]);
        }
    }

    public interface OnMenuItemClickListener{
        void onMenuItemClick(int tagId);
    }

    @Override
    public void onClick(View view) {
        // The cast relies on every view using this listener carrying the Integer tag set in
        // initViews.
        int tag = (Integer) view.getTag();
        switch (tag){
            case 1:
                break;
        }
        if (listener != null){
            listener.onMenuItemClick(tag);
        }
        // The menu is hidden after the listener runs, whether or not a listener is registered.
        this.setVisibility(View.GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes the touch, so nothing behind the overlay receives it. Taps on
        // items go to onClick instead.
        this.setVisibility(View.GONE);
        return true;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }
}
