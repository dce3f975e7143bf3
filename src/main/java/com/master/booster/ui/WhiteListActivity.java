/*
 * Lets the user tick installed apps to add to the whitelist kept in PreferenceStore. Loading
 * copies the stored whitelist into ignoredPackages, fetches installed apps on a worker thread,
 * then swaps the list in and refreshes the adapter on the main thread. Each row's checkbox adds or
 * removes its package name from that set. Both the OK and back buttons write the whole set back
 * before finishing; leaving any other way does not save. Row icons are loaded per row on worker
 * threads and dropped if the row has been reused for another app.
 */
package com.master.booster.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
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

public class WhiteListActivity extends BaseActivity {

    private PackageManager packageManager; // Application package manager
    private ListView listView; // Apply Application listing white list
    private WhiteListAdapter adapter; // Apply List Adapter
    private LayoutInflater inflater;
    private Button okButton; // Save and Exit button
    private ImageView backButton;
    /**
     * Starts empty so getCount returns 0 before loading. It is only reassigned, whole, on the main
     * thread, so the adapter never sees a partly built list.
     */
    private List<AppInfo> apps = new ArrayList<AppInfo>(); // Data set apply a list
    /**
     * A private copy edited by the checkboxes; PreferenceStore sees the changes only when
     * saveWhiteList runs.
     */
    private Set<String> ignoredPackages; // Exception list application package name set
    private Object lock = new Object();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppTaskManager.getInstance(this).getRunningApps(this);
        setContentView(R.layout.activity_whitelist);
        // Inflater from the application context, used for all list rows.
        inflater = LayoutInflater.from(getApplicationContext());
        packageManager = getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.colorTopBack)));
        }
        initViews();
        loadApps();
    }

    private void initViews() {
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(new View.OnClickListener() { // Monitor Save and Exit button
            @Override
            public void onClick(View v) {
                saveWhiteList(); // Save the whitelist
                finish();
            }
        });
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() { // Monitor Save and Exit button
            @Override
            public void onClick(View v) {
                saveWhiteList(); // Save the whitelist
                finish();
            }
        });
        listView = findViewById(R.id.lv_whitelist); // Find Application Listing
        adapter = new WhiteListAdapter(); // Create an adapter
        listView.setAdapter(adapter); // Bind the adapter
    }

    private void loadApps() {
        synchronized (lock) {
            // Copied into a new HashSet so checkbox edits do not touch the stored list until
            // saving.
            ignoredPackages = new HashSet<String>(PreferenceStore.getInstance().getWhiteList()); // Get an exception list
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final List<AppInfo> installedApps = AppTaskManager.getInstance(WhiteListActivity.this).getInstalledApps(getApplicationContext(), packageManager, false);
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            apps = installedApps;
                            adapter.notifyDataSetChanged(); // Notification adapter data update
                        }
                    });
                }
            });
        }
    }

    /**
     * Hands the whole current set to PreferenceStore.
     */
    private void saveWhiteList() {
        PreferenceStore.getInstance().setWhiteList(ignoredPackages);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }

    private class WhiteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // New rows are inflated and their child views cached in a ViewHolder tag; recycled
            // rows reuse that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.add_to_ignore_list_item, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.iv_adding_ignored_app_icon);
                holder.name = convertView.findViewById(R.id.tv_adding_ignored_app_name);
                holder.checkBox = convertView.findViewById(R.id.cb_adding_ignored_app_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Clears the previous app's icon and name so they do not show while this row's
                // load is running.
                holder.icon.setImageBitmap(null);
                holder.name.setText("");
            }
            final AppInfo app = apps.get(position);
            // Tags the icon with the app it now shows, so the async load below can detect a row
            // that was reused.
            holder.icon.setTag(app);
            // The new listener must be set before setChecked. A recycled row still carries the
            // previous app's listener, which would otherwise fire and toggle that app's package.
            // With this row's listener in place, setChecked to the current membership either adds
            // a package already present or removes one that is absent, so nothing changes.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        ignoredPackages.add(app.appInfo.packageName);
                    } else {
                        ignoredPackages.remove(app.appInfo.packageName);
                    }
                }
            });
            holder.checkBox.setChecked(ignoredPackages.contains(app.appInfo.packageName));
            final ViewHolder boundHolder = holder;
            // Icon loading and bitmap conversion run off the main thread for each getView call;
            // only the view updates are posted back.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    final String label = app.label;
                    final Bitmap bitmap = AppTaskManager.drawableToBitmap(app.appInfo.loadIcon(packageManager));
                    ThreadUtils.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (boundHolder.icon.getTag() != app) {
                                return; // the row shows another app by now
                            }
                            boundHolder.icon.setImageBitmap(bitmap);
                            boundHolder.name.setText(label);
                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            public ImageView icon;
            public TextView name;
            public CheckBox checkBox;
        }

    }
}
