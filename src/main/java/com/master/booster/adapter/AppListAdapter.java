package com.master.booster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.model.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Running apps of the CPU cooler, each with a check to pick it for cooling
 */
public class AppListAdapter extends BaseAdapter {

    private Context context;
    private List<AppInfo> appList = new ArrayList<>();
    private Set<String> selectedPackages = new HashSet<>();
    private SelectionListener selectionListener;

    public AppListAdapter(Context context, PackageManager packageManager) {
        this.context = context;
    }

    public SelectionListener getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setAppList(List<AppInfo> appList) {
        this.appList = appList;
    }

    public void setSelectedPackages(Set<String> selectedPackages) {
        this.selectedPackages = selectedPackages;
    }

    @Override
    public int getCount() {
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tasklist_item, parent, false);
            holder = new ViewHolder();
            holder.iconView = convertView.findViewById(R.id.iv_app_icon);
            holder.nameView = convertView.findViewById(R.id.tv_app_name);
            holder.memoryView = convertView.findViewById(R.id.tv_memory);
            holder.checkImage = convertView.findViewById(R.id.app_check_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AppInfo info = appList.get(position);
        holder.iconView.setImageDrawable(info.icon);
        holder.nameView.setText(info.label);
        holder.memoryView.setText(SizeFormatter.format(info.memorySize * 1024L));

        final ImageView checkImage = holder.checkImage;
        checkImage.setImageResource(selectedPackages.contains(info.packageName)
                ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked);
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPackages.contains(info.packageName)) {
                    selectedPackages.remove(info.packageName);
                    checkImage.setImageResource(R.drawable.ic_check_box_unchecked);
                } else {
                    selectedPackages.add(info.packageName);
                    checkImage.setImageResource(R.drawable.ic_check_box_checked);
                }
                selectionListener.setCoolButtonEnabled(selectedPackages.size());
            }
        });
        return convertView;
    }

    public interface SelectionListener {
        void setCoolButtonEnabled(int selectedCount);
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView memoryView;
        ImageView checkImage;
    }
}
