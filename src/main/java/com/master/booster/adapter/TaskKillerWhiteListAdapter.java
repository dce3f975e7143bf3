package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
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
 * Installed apps with a switch each: the checked ones are kept out of the boost (task killer whitelist).
 */
public class TaskKillerWhiteListAdapter extends BaseAdapter {
    private List<AppInfo> items = new ArrayList<>();
    private Context context;
    private Set<String> whiteSet = new HashSet<>();

    public TaskKillerWhiteListAdapter(Context context) {
        this.context = context;
        whiteSet = new HashSet<>(PreferenceStore.getInstance().getTaskKillerWhiteList());
    }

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
        holder.icon.setImageDrawable(info.icon);

        final String packageName = info.appInfo.packageName;
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(whiteSet.contains(packageName));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whiteSet.add(packageName);
                } else {
                    whiteSet.remove(packageName);
                }
                PreferenceStore.getInstance().setTaskKillerWhiteList(whiteSet);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox checkBox;
    }
}
