/*
 * Tools menu screen. It colors the status bar and action bar and sets the title. Taps are routed
 * so that the left title button closes the screen and the two menu entries open AppManagerActivity
 * and NotificationManagerActivity.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.ColorUtils;

public class ToolsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout actionBar;
    private ImageView backButton;
    private TextView titleText;
    private LinearLayout appManagerBtn;
    private LinearLayout notificationBtn;

    /**
     * Must run after setContentView, since every view lookup here needs the inflated layout.
     */
    private void initViews() {
        // setStatusBarColor exists only from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }
        actionBar = findViewById(R.id.expandable_action_bar);
        actionBar.setBackgroundColor(getResources().getColor(R.color.color_FF3D60E7));
        titleText = findViewById(R.id.main_title_text);
        titleText.setText(getResources().getString(R.string.tools));
        appManagerBtn = findViewById(R.id.app_manager_btn);
        appManagerBtn.setOnClickListener(this);
        notificationBtn = findViewById(R.id.notification_btn);
        notificationBtn.setOnClickListener(this);
        backButton = findViewById(R.id.main_title_left_button);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        initViews();
    }

    @Override
    public void onClick(View v) {
        // Stays null in the back case, which only finishes.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.main_title_left_button:
                finish();
                break;
            // Both menu entries launch a new screen on top, leaving this one in the back stack.
            case R.id.app_manager_btn:
                intent = new Intent(this, AppManagerActivity.class);
                startActivity(intent);
                break;
            case R.id.notification_btn:
                intent = new Intent(this, NotificationManagerActivity.class);
                startActivity(intent);
                break;
        }
    }
}
