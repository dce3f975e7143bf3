package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.model.AppInfo;
import com.master.booster.prefs.PreferenceStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Installed apps with a switch each: switched-on apps are kept out of the notification cleaner
 */
public class NotificationWhiteListAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> apps = new ArrayList<>();
    private Set<String> whiteSet;

    public NotificationWhiteListAdapter(Context context) {
        this.context = context;
        whiteSet = new HashSet<>(PreferenceStore.getInstance().getNotificationWhiteList());
    }

    public void setApps(List<AppInfo> apps) {
        this.apps.clear();
        this.apps.addAll(apps);
        notifyDataSetChanged();
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_white_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.white_list_app_icon);
            holder.label = convertView.findViewById(R.id.white_list_app_name);
            holder.switchButton = convertView.findViewById(R.id.white_list_switch);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AppInfo info = apps.get(position);
        holder.icon.setImageDrawable(info.icon);
        holder.label.setText(info.label);

        final String packageName = info.packageName;
        holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whiteSet.add(packageName);
                } else {
                    whiteSet.remove(packageName);
                }
                PreferenceStore.getInstance().setNotificationWhiteList(new HashSet<>(whiteSet));
            }
        });
        holder.switchButton.setChecked(whiteSet.contains(packageName));
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView label;
        CompoundButton switchButton;
    }
}
