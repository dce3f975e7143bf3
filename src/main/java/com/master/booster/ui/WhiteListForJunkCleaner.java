/*
 * Lists the apps returned by AppTaskManager, each with a checkbox, and stores the checked package
 * names as the junk-clean whitelist in PreferenceStore. onCreate builds the views, then loadApps
 * fetches the apps on a background thread and passes them to the adapter on the main thread. The
 * adapter reads the saved whitelist once, edits that set as checkboxes change, and writes the
 * whole set back after each change.
 */
package com.master.booster.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.util.ThreadUtils;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WhiteListForJunkCleaner extends BaseActivity implements View.OnClickListener {

    private ListView whiteListView;
    private ImageView backButton;
    private ProgressBar progressBar;
    private PackageManager packageManager;
    private List<AppInfo> appList = new ArrayList<>();
    private JunkWhiteListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_white_list_for_junk_cleaner);
        // The status bar color setter exists only from Lollipop (API 21), so older devices keep
        // the theme's default color.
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

    private void loadApps() {
        // The adapter is attached empty so the list exists while loading; the progress bar stays
        // visible until the posted callback hides it.
        adapter = new JunkWhiteListAdapter(this);
        whiteListView.setAdapter(adapter);

        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread so the PackageManager query does not block the UI.
                appList = AppTaskManager.getInstance(WhiteListForJunkCleaner.this).
                        getInstalledApps(WhiteListForJunkCleaner.this,packageManager, true);

                // Views may only be changed on the main thread, so hiding the progress bar and
                // filling the adapter are posted there.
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
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }

    class JunkWhiteListAdapter extends BaseAdapter {
        private List<AppInfo> items = new ArrayList<>();
        private Context context;
        /**
         * Loaded once in the constructor and kept for the adapter's lifetime; each toggle mutates
         * it and then persists the full set.
         */
        private Set<String> whiteSet = new HashSet<>();

        public JunkWhiteListAdapter(Context context) {
            this.context = context;
            whiteSet = PreferenceStore.getInstance().getJunkCleanWhiteList();
        }

        /**
         * Copies the items into the adapter's own list, so later changes to the caller's list
         * don't reach the ListView until the next call.
         */
        public void updateItems(final List<AppInfo> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_main_list, parent, false);

                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.app_icon);
                holder.label = convertView.findViewById(R.id.app_name);
                holder.checkBox = convertView.findViewById(R.id.switch_compat);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            AppInfo info = items.get(position);
            holder.label.setText(info.label);

            final PackageManager pm = context.getPackageManager();
            holder.icon.setImageDrawable(info.icon);

            final String packageName = info.appInfo.packageName;
            // The listener must be replaced before setChecked, because a recycled row still
            // carries the previous row's listener and setChecked fires it when the state changes.
            // Example: a row reused from whitelisted app A for unlisted app B would call
            // setChecked(false), and with the order reversed, A's old listener would remove A from
            // the whitelist.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!whiteSet.contains(packageName)) {
                            whiteSet.add(packageName);
                        }
                    } else {
                        if (whiteSet.contains(packageName)) {
                            whiteSet.remove(packageName);
                        }
                    }
                    // Also runs when setChecked changes state while binding a recycled row; the
                    // set is unchanged then, so the write only repeats the stored whitelist.
                    PreferenceStore.getInstance().setJunkCleanWhiteList(whiteSet);
                }
            });

            holder.checkBox.setChecked(whiteSet.contains(packageName));

            return convertView;
        }

        /**
         * Cached child views stored as the row's tag, so recycled rows skip findViewById.
         */
        class ViewHolder {
            ImageView icon;
            TextView label;
            CheckBox checkBox;
        }
    }
}
