/*
 * Supplies an ExpandableListView with group headers and child folder rows from two parallel lists.
 * Callers hand over group names and per-group item lists with setData and then notify the list.
 * getGroupView and getChildView inflate or reuse row views through tagged holders, and both route
 * into one bindView, which treats a childPosition of -1 as a group header. Child rows strip line
 * breaks from names, fade entries flagged as already chosen, and pick an icon by doctype for
 * top-level entries.
 */
package com.lanmeto.anyshare.zfive.destparent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;

import java.util.ArrayList;

/**
 * Data adapter for ExpandableListView
 */
public class DestParentAdapter extends BaseExpandableListAdapter {
    private Context context;

    /**
     * Parallel to groups: groupedItems.get(i) holds the children shown under groups.get(i), so
     * both lists must have the same length and order.
     */
    private ArrayList<ArrayList<Five_ANObjectItem>> groupedItems;
    private ArrayList<String> groups;

    public DestParentAdapter(Context context) {
        this.context = context;
        // groups starts empty, so getGroupCount is 0 before setData; groupedItems stays null until
        // then, and no child lookup happens while there are no groups.
        groups = new ArrayList<>();
    }
    //设置显示数据
    public void setData(ArrayList<String> groups, ArrayList<ArrayList<Five_ANObjectItem>> groupedItems) {
        // Only replaces the references; the list is not redrawn until the caller calls
        // notifyDataSetChanged, as Five_DestParentActivity.addItems does.
        this.groupedItems = groupedItems;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupedItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        // A recycled view without a holder tag is treated like a missing view and re-inflated, so
        // the cast in the else branch only sees views tagged here.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.zfive_item_destparent_listview, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        bindView(holder, groupPosition, childPosition);

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupedItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.zfive_item_clouddisk_root_listview, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Passing -1 as childPosition makes bindView treat holder as a GroupViewHolder and set
        // only the group name.
        bindView(holder, groupPosition, -1);
        holder.icon.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);

        return convertView;
    }

    private void bindView(Object holder, int groupPosition, int childPosition) {
        if (childPosition == -1) {
            ((GroupViewHolder) holder).name.setText(groups.get(groupPosition));
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            Five_ANObjectItem item = groupedItems.get(groupPosition).get(childPosition);
            // Removes every CR and LF so multi-line names stay on one line, e.g. "a\r\nb" becomes
            // "ab".
            itemHolder.fileName.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));

            // Chosen directories are shown faded
            itemHolder.fileName.setTextColor(item.ischooseDirectoryState ? 0x66333333 : 0xff333333);

            //第一层Docname图标
            if ("root".equals(item.mParentPath) && !item.ischooseDirectoryState){
                // Only top-level entries (mParentPath "root") that are not already chosen reach
                // this switch; userdoc and sharedoc share the icon_grwd image.
                switch (item.doctype) {
                    case "userdoc":  // 个人文档
                        itemHolder.icon.setImageResource(R.drawable.icon_grwd);
                        break;

                    case "groupdoc":  // 群组
                        itemHolder.icon.setImageResource(R.drawable.icon_qzwd);
                        break;

                    case "customdoc":  // 自定义文档
                        itemHolder.icon.setImageResource(R.drawable.icon_wdk);
                        break;

                    case "sharedoc":  // 共享文档库
                        itemHolder.icon.setImageResource(R.drawable.icon_grwd);
                        break;
                }
            } else {
                // Other directories use the folder icon
                itemHolder.icon.setImageResource(item.ischooseDirectoryState ? R.drawable.directory_normal_gray : R.drawable.directory_normal);
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so the list delivers child clicks to its
        // OnChildClickListener.
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    // ViewHolder

    static class GroupViewHolder {
        public ImageView icon;
        public TextView name;

        public GroupViewHolder(View source) {
            icon = source.findViewById(R.id.iv_item_icon);
            name = source.findViewById(R.id.tv_item_name);
        }
    }

    static class ItemViewHolder {
        public ImageView icon;
        public Five_ASTextView fileName;

        public ItemViewHolder(View source) {
            icon = source.findViewById(R.id.iv_icon);
            fileName = source.findViewById(R.id.tv_file_name);
        }
    }
}
