package com.master.booster.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.model.NotificationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The intercepted notifications, newest first
 */
public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<NotificationInfo> data = new ArrayList<>();

    public NotificationListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<NotificationInfo> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.notification_list_item, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.notification_app_icon);
            holder.appName = convertView.findViewById(R.id.notification_app_name);
            holder.title = convertView.findViewById(R.id.notification_title);
            holder.message = convertView.findViewById(R.id.notification_message);
            holder.time = convertView.findViewById(R.id.notification_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NotificationInfo info = data.get(position);
        holder.icon.setImageDrawable(info.getIcon());
        holder.appName.setText(info.getAppName());
        holder.title.setText(info.getTitle());
        holder.message.setText(info.getMessage());
        holder.time.setText(DateUtils.getRelativeTimeSpanString(info.getPostTime()));
        return convertView;
    }

    class ViewHolder {
        ImageView icon;
        TextView appName;
        TextView title;
        TextView message;
        TextView time;
    }
}
