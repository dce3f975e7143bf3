/*
 * Builds one settings row by inflating a layout into a parent container, then wires an optional
 * checkbox switch and a row-wide click to caller-supplied listeners. The static factory shows or
 * hides the switch, sets the title and stores both listeners, so no callback reaches the caller
 * before it returns. Clicks on the inner layout go to the click listener, and checkbox changes go
 * to the switch listener together with the current visibility flag.
 */
package com.master.booster.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;

public class SettingItemView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;

    private ViewGroup itemView;
    private final LinearLayout layout;
    private TextView titleView;
    private TextView descView;
    private CheckBox switchView;
    private View.OnClickListener clickListener;

    private boolean switchVisible;
    private SwitchListener switchListener;

    private View bottomBorder;

    /**
     * Because inflate is given the parent as root, the row is attached to it, and the new row is
     * read back as the parent's last child; this assumes the layout's root is a ViewGroup.
     */
    public SettingItemView(ViewGroup viewGroup) {
        context = viewGroup.getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.setting_settings_item, viewGroup);
        itemView = (ViewGroup) viewGroup.getChildAt(viewGroup.getChildCount() - 1);
        layout = itemView.findViewById(R.id.layout);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        switchView = itemView.findViewById(R.id.btn_switch);
        bottomBorder = itemView.findViewById(R.id.bottom_border);
    }

    public static SettingItemView create(ViewGroup viewGroup, boolean showSwitch, int titleId, SwitchListener switchListener, View.OnClickListener clickListener) {
        SettingItemView view = new SettingItemView(viewGroup);

        if (showSwitch) {
            view.showSwitch();
        } else {
            view.hideSwitch();
        }

        // Zero means no title, so the text from the layout is kept.
        if (titleId != 0) {
            view.setTitle(titleId);
        }

        if (titleId == R.string.cpu_cool_down_remind_txt) { //cpu降温提醒 去掉底部border
            view.bottomBorder.setVisibility(View.GONE);
        }

        // Listeners are set after show/hideSwitch, so they start as null and both callbacks do
        // nothing until this point.
        view.switchListener = switchListener;
        view.clickListener = clickListener;

        return view;
    }

    public void showSwitch() {
        switchVisible = true;
        switchView.setVisibility(View.VISIBLE);
        switchView.setOnCheckedChangeListener(this);
        layout.setOnClickListener(this);
    }

    public void setDescription(int res) {
        descView.setText(res);
        descView.setVisibility(View.VISIBLE);
        // The shared params object is changed in place and set again, so the row grows to the
        // two-line height.
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.setting_settings_item_height_2);
        itemView.setLayoutParams(itemView.getLayoutParams());
        itemView.forceLayout();
    }

    /**
     * Changing the checked state fires onCheckedChanged, so the switch listener hears programmatic
     * changes too.
     */
    public void setSwitchChecked(boolean checked) {
        if (switchVisible) {
            switchView.setChecked(checked);
        }
    }

    /**
     * The checked-change listener set by showSwitch stays registered, so later toggles report
     * switchVisible as false.
     */
    public void hideSwitch() {
        switchVisible = false;
        switchView.setVisibility(View.GONE);
        layout.setOnClickListener(this);
    }

    public void setTitle(int id) {
        titleView.setText(id);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (switchListener != null) {
            switchListener.onSwitchChanged(switchVisible, checked);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * Returns the checkbox state even while it is hidden.
     */
    public boolean isSwitchChecked() {
        return switchView.isChecked();
    }

    public interface SwitchListener {
        void onSwitchChanged(boolean switchVisible, boolean checked);
    }
}
