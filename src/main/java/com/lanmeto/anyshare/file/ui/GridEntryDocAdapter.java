/*
 * Shows grouped documents as a grid. Each group has a header row and exactly one child row holding
 * a NoScrollGridView. The inner GridItemAdapter draws every ANObjectItem of the group as a tile
 * with an icon, a name and, in edit mode, a checkbox. Taps and long presses on tiles are passed to
 * OnGridItemClick with the item, the group index and the tile index. bindView treats -1 as a
 * header and -2 as a full grid refresh.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.customview.listview.NoScrollGridView;
import com.lanmeto.libcommon.base.BaseListAdapter;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;

public class GridEntryDocAdapter extends BaseExpandableListAdapter {

    /**
     * 上下文窗体
     */
    private Context context;

    /**
     * 是否编辑模式
     */
    private boolean editMode;

    /**
     * 组名
     */
    private ArrayList<String> groupNames;

    public void setItemClickListener(OnGridItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 子项列表
     */
    private ArrayList<ArrayList<ANObjectItem>> childItems;

    private OnGridItemClick itemClickListener;

    public void setData(ArrayList<String> items, ArrayList<ArrayList<ANObjectItem>> childItems) {
        this.childItems = childItems;
        this.groupNames = items;
    }

    public ArrayList<ArrayList<ANObjectItem>> getChildData() {
        return childItems;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public GridEntryDocAdapter(Context context) {
        this.context = context;
        groupNames = new ArrayList<String>();
        childItems = new ArrayList<ArrayList<ANObjectItem>>();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, its whole grid, even when the group holds no items;
        // in that case the grid is simply empty.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child is the group's entire item list, not one item.
        return childItems.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View contentView, ViewGroup parent) {
        GridGroupViewHolder holder = null;
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
            holder = new GridGroupViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (GridGroupViewHolder) contentView.getTag();
        }
        bindView(holder, groupPosition, -1);
        holder.iconView.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);

        return contentView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View contentView, ViewGroup parent) {
        final GridChildViewHolder holder;
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(context, R.layout.item_entry_grid, null);
            holder = new GridChildViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (GridChildViewHolder) contentView.getTag();
        }
        bindView(holder, groupPosition, -2);
        return contentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The grid row itself cannot be selected; tiles handle taps through the grid's own item
        // listeners.
        return false;
    }

    private void bindView(Object holder, final int groupPosition, int childPosition) {
        if (childPosition == -1) {
            GridGroupViewHolder groupHolder = (GridGroupViewHolder) holder;
            groupHolder.nameView.setText(groupNames.get(groupPosition));
        } else {
            GridChildViewHolder holder_child = (GridChildViewHolder) holder;
            final ArrayList<ANObjectItem> items = childItems.get(groupPosition);
            // The listeners are set again on every bind so they use the current group's list and
            // index. itemClickListener must be set first, or a tap throws NullPointerException.
            holder_child.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    itemClickListener.onClick(items.get(position), groupPosition, position);
                }

            });
            holder_child.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    itemClickListener.onItemLongClick(items.get(position), groupPosition, position);
                    // Returning true consumes the long press, so no ordinary tap follows it.
                    return true;
                }
            });
            // One GridItemAdapter is created per grid view and reused on later binds. The cast
            // assumes no other adapter type was ever set on this grid.
            GridItemAdapter giAdapter = (GridItemAdapter) holder_child.gridView.getAdapter();
            if (null == giAdapter) {
                giAdapter = new GridItemAdapter();
                holder_child.gridView.setAdapter(giAdapter);
            }
            // -2 replaces the whole list and redraws every tile. Any other value refreshes only
            // the tile at that index through BaseListAdapter.refreshItem.
            if (childPosition == -2) {
                giAdapter.setItems(items);
                giAdapter.notifyDataSetChanged();
            } else {
                int j = childPosition;
                giAdapter.refreshItem(j, holder_child.gridView);
            }
        }
    }

    // 设置图标尺寸
    private void setIconSize(ImageView iconView, int width, int height) {
        // Turns dimension resource ids into pixel sizes. The icon must already have layout params,
        // which the inflated layout supplies.
        ViewGroup.LayoutParams lp = iconView.getLayoutParams();
        lp.width = (int) ResourceUtil.getDimension(width, context);
        lp.height = (int) ResourceUtil.getDimension(height, context);
        iconView.setLayoutParams(lp);
    }

    static class GridChildViewHolder {
        public NoScrollGridView gridView;

        public GridChildViewHolder(View view) {
            gridView = (NoScrollGridView) view.findViewById(R.id.gv_anyshare_entry);
        }
    }

    static class GridGroupViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public GridGroupViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_item_icon);
            nameView = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }

    static class GridItemViewHolder {
        public ImageView iconView;
        public ASTextView nameView;
        public CheckBox selectBox;

        public GridItemViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (ASTextView) view.findViewById(R.id.tv_name);
            selectBox = (CheckBox) view.findViewById(R.id.cb_select);
        }
    }

    /**
     * An inner class, not static, so tiles read the outer adapter's editMode and context while
     * binding.
     */
    private class GridItemAdapter extends BaseListAdapter {
        private ArrayList<ANObjectItem> items;

        public GridItemAdapter() {
            items = new ArrayList<ANObjectItem>();
        }

        /**
         * Keeps the caller's list as it is, so later changes to that list show up after
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<ANObjectItem> items) {
            this.items = items;
        }

        @Override
        public void bindViewHolder(Object holder, int i) {
            GridItemViewHolder grid_holder = (GridItemViewHolder) holder;
            ANObjectItem file = items.get(i);
            grid_holder.nameView.setText(file.docname);
            // 多选
            grid_holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            grid_holder.selectBox.setChecked(file.isChooseState);
            if (file.mIsDirectory) {
                // Folders and files get different icon sizes, and the size is set on every bind
                // because a recycled tile may have shown the other kind.
                setIconSize(grid_holder.iconView, R.dimen.dimen_180_double, R.dimen.dimen_150_double);
                // Top-level entries choose their icon by doctype, using the same mapping as the
                // list adapter; a doctype not listed keeps the previous icon.
                if ("root".equals(file.mParentPath)) {
                    switch (file.doctype) {
                        case "userdoc":
                            grid_holder.iconView.setImageResource(R.drawable.icon_grwd);
                            break;
                        case "groupdoc":
                            grid_holder.iconView.setImageResource(R.drawable.icon_qzwd);
                            break;
                        case "sharedoc":
                            grid_holder.iconView.setImageResource(R.drawable.icon_grwd);
                            break;
                        case "customdoc":
                            grid_holder.iconView.setImageResource(R.drawable.icon_wdk);
                            break;
                        case "archivedoc":
                            grid_holder.iconView.setImageResource(R.drawable.icon_gdk);
                            break;
                    }
                } else {
                    grid_holder.iconView.setImageResource(R.drawable.directory_normal);
                }
            } else {
                setIconSize(grid_holder.iconView, R.dimen.dimen_200_double, R.dimen.dimen_200_double);
                grid_holder.iconView.setImageResource(file.getDrawable());
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            GridItemViewHolder holder;
            // A recycled tile without a holder tag is inflated again before binding.
            if (view == null || view.getTag() == null) {
                view = View.inflate(context, R.layout.item_filelist_gridview, null);
                holder = new GridItemViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (GridItemViewHolder) view.getTag();
            }
            bindViewHolder(holder, i);
            return view;
        }
    }

    public interface OnGridItemClick {
        void onClick(ANObjectItem item, int groupPosition, int childPosition);
        void onItemLongClick(ANObjectItem item, int groupPosition, int childPosition);
    }
}
