package com.master.booster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.intelligent.speedy.master.app.R;
import com.master.booster.apptask.SizeFormatter;
import com.master.booster.clean.model.BaseCleanItem;
import com.master.booster.model.GroupInfo;
import com.master.booster.ui.trash.TrashGroup;
import com.master.booster.ui.trash.TrashNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Junk list of the clean screen: one group per trash category, the found items as children.
 * While scanning (showResult false) the groups only show the scan progress of their category.
 */
public class JunkAdapter extends BaseExpandableListAdapter {

    public interface OnCheckChangeListener {
        void updateCleanButton();
    }

    private final LayoutInflater inflater;
    private final List<TrashGroup> groups;
    private final ArrayList<GroupInfo> groupInfos;
    private final boolean showResult;
    private OnCheckChangeListener listener;

    public JunkAdapter(Context context, List<TrashGroup> groups, ArrayList<GroupInfo> groupInfos,
                       HashMap<Integer, Boolean> groupStates, boolean showResult, ArrayList<Long> childSizes,
                       boolean[][] childSelected, Button cleanButton) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.groupInfos = groupInfos;
        this.showResult = showResult;
    }

    public void setListener(OnCheckChangeListener listener) {
        this.listener = listener;
    }

    public long getSelectedSize() {
        long size = 0;
        for (TrashGroup group : groups) {
            size += group.getSelectedSize();
        }
        return size;
    }

    public List<BaseCleanItem> getSelectedItems() {
        List<BaseCleanItem> items = new ArrayList<>();
        for (TrashGroup group : groups) {
            items.addAll(group.collectSelectedFiles());
        }
        return items;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return showResult ? groups.get(groupPosition).getChildren().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getChildren().get(childPosition);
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_group_item, parent, false);
            holder = new GroupHolder();
            holder.icon = convertView.findViewById(R.id.junk_group_icon);
            holder.title = convertView.findViewById(R.id.junk_group_title);
            holder.size = convertView.findViewById(R.id.junk_group_size);
            holder.progress = convertView.findViewById(R.id.junk_group_progress);
            holder.checkBox = convertView.findViewById(R.id.junk_group_check);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        final TrashGroup group = groups.get(groupPosition);
        holder.icon.setImageDrawable(group.getIcon());
        holder.title.setText(group.getTitle());

        if (showResult) {
            holder.progress.setVisibility(View.GONE);
            holder.size.setVisibility(View.VISIBLE);
            holder.size.setText(SizeFormatter.format(group.getSize()));
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(group.isChecked() || group.isPartial());
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group.setChecked(((CheckBox) v).isChecked(), true);
                    onSelectionChanged();
                }
            });
        } else {
            GroupInfo info = groupInfos.get(groupPosition);
            holder.checkBox.setVisibility(View.GONE);
            if (info.isFound()) {
                holder.progress.setVisibility(View.GONE);
                holder.size.setVisibility(View.VISIBLE);
                holder.size.setText(SizeFormatter.format(info.getSize()));
            } else {
                holder.size.setVisibility(View.GONE);
                holder.progress.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_child_item, parent, false);
            holder = new ChildHolder();
            holder.icon = convertView.findViewById(R.id.junk_child_icon);
            holder.title = convertView.findViewById(R.id.junk_child_title);
            holder.size = convertView.findViewById(R.id.junk_child_size);
            holder.checkBox = convertView.findViewById(R.id.junk_child_check);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        final TrashNode node = groups.get(groupPosition).getChildren().get(childPosition);
        holder.icon.setImageDrawable(node.getIcon());
        holder.title.setText(node.getTitle());
        holder.size.setText(SizeFormatter.format(node.getSize()));
        holder.checkBox.setChecked(node.isChecked() || node.isPartial());
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                node.setChecked(((CheckBox) v).isChecked(), true);
                onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private void onSelectionChanged() {
        notifyDataSetChanged();
        listener.updateCleanButton();
    }

    static class GroupHolder {
        ImageView icon;
        TextView title;
        TextView size;
        ProgressBar progress;
        CheckBox checkBox;
    }

    static class ChildHolder {
        ImageView icon;
        TextView title;
        TextView size;
        CheckBox checkBox;
    }
}
