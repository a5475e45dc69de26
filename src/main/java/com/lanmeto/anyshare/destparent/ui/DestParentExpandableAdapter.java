/*
 * Feeds an ExpandableListView with titled groups of items. setData supplies a list of group titles
 * and a parallel list of child lists, and every getter indexes into both by position. Group rows
 * show the title and an arrow that reflects expansion. Child rows, filled through bindView, show
 * the item's name without line breaks and an icon chosen from its doctype, parent path and chosen
 * state. Rows are recycled through tags holding a GroupViewHolder or ChildViewHolder, and callers
 * must call notifyDataSetChanged after setData.
 */
package com.lanmeto.anyshare.destparent.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.ArrayList;

public class DestParentExpandableAdapter extends BaseExpandableListAdapter {
    //分组子 item 列表数据，与分组标题一一对应
    private ArrayList<ArrayList<ANObjectItem>> groupChildren;
    //分组标题
    private ArrayList<String> groupTitles;
    //上下文参数
    private Context context;

    /**
     * 构造函数
     *
     * @param context 上下文参数
     */
    public DestParentExpandableAdapter(Context context) {
        this.context = context;
        // Starts empty so that getGroupCount is 0 before setData. groupChildren stays null until
        // then, and with no groups the list asks for no children.
        groupTitles = new ArrayList<String>();
    }

    /**
     * 设置 adapter 的数据
     *
     * @param groupTitle 一级子列表的 名称
     * @param children   一级子列表的 数据
     */
    public void setData(ArrayList<String> groupTitle, ArrayList<ArrayList<ANObjectItem>> children) {
        // Both lists are kept as the given references and must have equal length, with each title
        // at the same index as its children. Changes show after the next notifyDataSetChanged.
        groupChildren = children;
        groupTitles = groupTitle;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        ChildViewHolder childViewHolder = null;
        // A view without a tag carries no holder to reuse, so a fresh row is inflated. Otherwise
        // the stored holder saves the findViewById calls.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_destparent_listview, null);
            childViewHolder = new ChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        bindView(childViewHolder, groupPosition, childPosition);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Relies on groupChildren having an entry at every group index.
        return groupChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {        // 返回分组标题
        return groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
            groupViewHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Passing -1 tells bindView that this is a group row.
        bindView(groupViewHolder, groupPosition, -1);
        //显示箭头朝向
        groupViewHolder.icon.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 给条目子 view 赋值
     *
     * @param holder        存放赋值的容器
     * @param groupPosition 分组 索引
     * @param childPosition 分组子 index，-1 表示分组本身
     */
    private void bindView(Object holder, int groupPosition, int childPosition) {
        // -1 is the only group marker. Any other value is read as a child index, and the holder
        // must then be a ChildViewHolder.
        if (childPosition == -1) {
            ((GroupViewHolder) holder).name.setText(groupTitles.get(groupPosition));
        } else {

            ChildViewHolder childViewHolder = (ChildViewHolder) holder;
            ANObjectItem item = groupChildren.get(groupPosition).get(childPosition);
            // Removes line breaks of every style so that a name stays on one row. For example, a
            // name with CR LF between "a" and "b" shows as "ab".
            childViewHolder.name.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
            //显示名称的颜色
            childViewHolder.name.setTextColor(item.ischooseDirectoryState ? 0x66333333 : 0xFF333333);
            //判断目录显示的图标
            if ("root".equals(item.mParentPath) && !item.ischooseDirectoryState) {
                // Only root-level items that are not chosen get a type icon. userdoc and sharedoc
                // both show icon_grwd, groupdoc shows icon_qzwd, customdoc icon_wdk and archivedoc
                // icon_gdk, and any other doctype leaves the icon as it was.
                int nType = -1;
                switch (item.doctype) {
                    case "userdoc":
                        nType = 0;
                        break;
                    case "sharedoc":
                        nType = 1;
                        break;
                    case "groupdoc":
                        nType = 2;
                        break;
                    case "customdoc":
                        nType = 3;
                        break;
                    case "archivedoc":
                        nType = 4;
                        break;
                }
                switch (nType) {
                    case 0:
                        childViewHolder.icon.setImageResource(R.drawable.icon_grwd);
                        break;
                    case 1:
                        childViewHolder.icon.setImageResource(R.drawable.icon_grwd);
                        break;
                    case 2:
                        childViewHolder.icon.setImageResource(R.drawable.icon_qzwd);
                        break;
                    case 3:
                        childViewHolder.icon.setImageResource(R.drawable.icon_wdk);
                        break;
                    case 4:
                        childViewHolder.icon.setImageResource(R.drawable.icon_gdk);
                        break;
                }

            } else {
                // Nested or chosen items use the folder icon, grayed when chosen, so a chosen root
                // item loses its type icon.
                childViewHolder.icon.setImageResource(item.ischooseDirectoryState ? R.drawable.directory_normal_gray : R.drawable.directory_normal);
            }
        }
    }

    /**
     * 分组item
     */
    static class GroupViewHolder {
        public ImageView icon;
        public TextView name;

        /**
         * Looks up the icon and title once for each inflated group row. These ids come from
         * item_clouddisk_root_listview, the layout also used for the pinned header.
         */
        public GroupViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
            name = (TextView) convertView.findViewById(R.id.tv_item_name);
        }
    }

    /**
     * 子 item
     */
    static class ChildViewHolder {
        public ImageView icon;
        public ASTextView name;

        /**
         * Looks up the icon and name of a child row inflated from item_destparent_listview.
         */
        public ChildViewHolder(View convertView) {
            icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            name = (ASTextView) convertView.findViewById(R.id.tv_file_name);
        }
    }

}
