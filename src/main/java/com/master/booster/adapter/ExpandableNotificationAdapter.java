package com.master.booster.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.model.AppNotificationInfo;
import com.master.booster.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The intercepted notifications grouped by app
 */
public class ExpandableNotificationAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<AppNotificationInfo> data = new ArrayList<>();

    public ExpandableNotificationAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<AppNotificationInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return data.get(groupPosition).getNotifications().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return data.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return data.get(groupPosition).getNotifications().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_group_item, parent, false);
            holder = new GroupHolder();
            holder.icon = convertView.findViewById(R.id.notification_group_icon);
            holder.appName = convertView.findViewById(R.id.notification_group_name);
            holder.count = convertView.findViewById(R.id.notification_group_count);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        AppNotificationInfo group = data.get(groupPosition);
        holder.icon.setImageDrawable(group.getIcon());
        holder.appName.setText(group.getAppName());
        holder.count.setText(String.valueOf(group.getNotifications().size()));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_child_item, parent, false);
            holder = new ChildHolder();
            holder.title = convertView.findViewById(R.id.notification_child_title);
            holder.message = convertView.findViewById(R.id.notification_child_message);
            holder.time = convertView.findViewById(R.id.notification_child_time);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        NotificationInfo info = data.get(groupPosition).getNotifications().get(childPosition);
        holder.title.setText(info.getTitle());
        holder.message.setText(info.getMessage());
        holder.time.setText(DateUtils.getRelativeTimeSpanString(info.getPostTime()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class GroupHolder {
        ImageView icon;
        TextView appName;
        TextView count;
    }

    class ChildHolder {
        TextView title;
        TextView message;
        TextView time;
    }
}
