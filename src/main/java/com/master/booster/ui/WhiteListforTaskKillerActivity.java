/*
 * Shows the apps returned by AppTaskManager on the task-killer whitelist screen through
 * TaskKillerWhiteListAdapter. onCreate sets the layout and status bar color, binds the back button
 * and starts loadApps. loadApps fetches the apps on a background thread, then hides the progress
 * bar and passes the apps to the adapter on the main thread.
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
import com.master.booster.adapter.TaskKillerWhiteListAdapter;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.util.ThreadUtils;
import com.master.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class WhiteListforTaskKillerActivity extends BaseActivity implements View.OnClickListener {

    private ListView whiteListView;
    private ImageView backButton;
    private ProgressBar progressBar;
    private PackageManager packageManager;
    private List<AppInfo> appList = new ArrayList<>();
    private TaskKillerWhiteListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification_white_list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }
        packageManager = getPackageManager();
        initViews();
        loadApps();
    }

    private void initViews() {
        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress_bar);
        whiteListView = findViewById(R.id.notification_white_list);
    }

    /**
     * The adapter is attached before the fetch so the list exists while loading; it receives the
     * apps only through updateItems in the posted callback.
     */
    private void loadApps() {
        adapter = new TaskKillerWhiteListAdapter(this);
        whiteListView.setAdapter(adapter);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs in a ThreadUtils background task so the PackageManager query does not block
                // the UI thread.
                appList = AppTaskManager.getInstance(WhiteListforTaskKillerActivity.this).getInstalledApps(WhiteListforTaskKillerActivity.this, packageManager, true);

                ThreadUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        adapter.updateItems(appList);
                    }
                });
            }
        });
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Pairs with the animation in finish so opening and closing use matching transitions.
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this listener, so any other id is ignored.
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
