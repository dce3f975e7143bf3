/*
 * Lists installed apps for the notification whitelist screen. onCreate tints the status bar, binds
 * the views, then starts loading. The app list is fetched off the main thread through
 * AppTaskManager and handed back to the main thread, where the progress bar is hidden and the list
 * is given to the adapter. Moving to and from this activity uses a fixed pair of slide animations.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.intelligent.speedy.master.app.R;
import com.master.booster.adapter.NotificationWhiteListAdapter;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.util.ThreadUtils;
import com.master.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class NotificationWhiteListActivity extends BaseActivity implements View.OnClickListener {

    private PackageManager packageManager;

    private ImageView backButton;
    private ProgressBar progressBar;
    private ListView notificationListView;

    private NotificationWhiteListAdapter adapter;

    /**
     * Starts as an empty list so it is never null; the worker thread replaces it with the loaded
     * list.
     */
    private List<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_white_list);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }
        packageManager = getPackageManager();
        // initViews must run before loadApps, which attaches the adapter to the list view found
        // there.
        initViews();
        loadApps();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        notificationListView = findViewById(R.id.notification_white_list);
    }

    private void loadApps() {
        // The adapter is attached while still empty so the list is in place before data arrives.
        adapter = new NotificationWhiteListAdapter(this);
        notificationListView.setAdapter(adapter);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                apps = AppTaskManager.getInstance(NotificationWhiteListActivity.this)
                        .getInstalledApps(NotificationWhiteListActivity.this, packageManager, true);
                // Views may only be touched on the main thread, so the result is posted back
                // before the progress bar is hidden.
                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        adapter.setApps(apps);
                    }
                });
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applied right after each launch, so every screen opened from here uses this enter and
        // exit animation pair.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        // Plays the opposite pair of slide animations when leaving.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
