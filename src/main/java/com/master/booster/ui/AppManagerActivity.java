package com.master.booster.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.AppTaskManager;
import com.master.booster.apptask.ColorUtils;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.model.AppInfo;
import com.master.booster.util.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the installed apps with their icon, name and size, ordered by name, install time or size.
 */
public class AppManagerActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private final List<AppInfo> apps = new ArrayList<AppInfo>();
    private Comparator<AppInfo> comparator = AppTaskManager.nameComparator;
    private AppsAdapter adapter;
    private ProgressBar loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ColorUtils.toStatusBarColor(getResources().getColor(R.color.color_FF3D60E7)));
        }
        findViewById(R.id.app_manager_back_button).setOnClickListener(this);
        RadioGroup sortGroup = findViewById(R.id.sort_group);
        sortGroup.check(R.id.sort_by_name);
        sortGroup.setOnCheckedChangeListener(this);
        loadingView = findViewById(R.id.app_list_loading);
        adapter = new AppsAdapter();
        ((ListView) findViewById(R.id.app_list)).setAdapter(adapter);
        loadApps();
    }

    private void loadApps() {
        // before Android O the sizes arrive later, once the package manager has measured them all
        AppTaskManager.getInstance(this).setListener(new AppTaskManager.AppListListener() {
            @Override
            public void onAppListLoaded(List<AppInfo> appList) {
                showApps(new ArrayList<AppInfo>(appList));
            }
        });
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                showApps(new ArrayList<AppInfo>(AppTaskManager.getInstance(AppManagerActivity.this)
                        .getInstalledApps(AppManagerActivity.this, getPackageManager(), false)));
            }
        });
    }

    private void showApps(final List<AppInfo> list) {
        ThreadUtils.postToMain(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                apps.clear();
                apps.addAll(list);
                Collections.sort(apps, comparator);
                adapter.notifyDataSetChanged();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppTaskManager.getInstance(this).setListener(null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.sort_by_name:
                comparator = AppTaskManager.nameComparator;
                break;
            case R.id.sort_by_time:
                comparator = AppTaskManager.installTimeComparator;
                break;
            case R.id.sort_by_size:
                comparator = AppTaskManager.dataSizeComparator;
                break;
        }
        Collections.sort(apps, comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_manager_back_button:
                finish();
                break;
        }
    }

    class AppsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public AppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(AppManagerActivity.this).inflate(R.layout.app_manager_item, parent, false);
            }
            AppInfo app = getItem(position);
            ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(app.icon);
            ((TextView) convertView.findViewById(R.id.app_name)).setText(app.label);
            ((TextView) convertView.findViewById(R.id.app_size)).setText(SizeFormatter.format(app.storageSize));
            return convertView;
        }
    }
}
