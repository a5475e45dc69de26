/*
 * Shows entries as expandable groups: each title in groupTitles becomes a header row, and every
 * group has one child row that holds a non-scrolling grid of that group's entries. getGroupView
 * and getChildView reuse their rows through view-holder tags and hand off to bindHolder.
 * bindHolder either sets the header title, or attaches a FolderGridAdapter to the grid and refills
 * it. The inner FolderGridAdapter draws each cell using the outer adapter's editMode and context.
 * Grid taps and long-presses go to the OnEntryActionListener with the group index and the cell
 * index. setData and setEditMode only store state, so the caller must refresh the list before rows
 * change.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.listview.Five_NoScrollGridView;
import com.lanmeto.libcommon.zfive.base.BaseListAdapter;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

public class EntryExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Entry lists indexed by group: childLists.get(i) fills the grid under groupTitles.get(i), so
     * there must be at least as many lists as titles.
     */
    private ArrayList<ArrayList<Five_ANObjectItem>> childLists;
    private Context context;
    /**
     * Read by FolderGridAdapter.bindView on every cell bind to show or hide checkboxes, so a
     * change shows only once the grids are rebound.
     */
    private boolean editMode;
    private ArrayList<String> groupTitles;
    /**
     * Receives grid taps and long-presses. It is called without a null check, so it must be set
     * before any grid cell can be tapped.
     */
    private OnEntryActionListener listener;

    /**
     * childPosition in these callbacks is the cell index inside the group's grid, not an
     * expandable-list child index.
     */
    public interface OnEntryActionListener {
        void onEntryClick(Five_ANObjectItem entry, int groupPosition, int childPosition);

        void onEntryLongClick(Five_ANObjectItem entry, int groupPosition, int childPosition);
    }

    /**
     * Both lists start empty, so getGroupCount is 0 until setData supplies data.
     */
    public EntryExpandableAdapter(Context context) {
        this.context = context;
        this.groupTitles = new ArrayList<>();
        this.childLists = new ArrayList<>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the group's whole entry list and ignores childPosition, because each group has a
        // single grid child.
        return this.childLists.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every group has one child, so one id serves for all of them; hasStableIds declares ids
        // unstable.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the grid that shows all of the group's entries, however many there
        // are, including none.
        return 1;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        GridContainerViewHolder gridContainerViewHolder;
        // A view with no holder tag was not built here, so a fresh grid row is inflated and its
        // holder is cached in the tag for later reuse.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(this.context, R.layout.zfive_item_entry_grid, null);
            gridContainerViewHolder = new GridContainerViewHolder(convertView);
            convertView.setTag(gridContainerViewHolder);
        } else {
            gridContainerViewHolder = (GridContainerViewHolder) convertView.getTag();
        }
        // -2 rebinds the whole grid for groupPosition.
        bindHolder(gridContainerViewHolder, groupPosition, -2);
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.groupTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count follows the titles, not childLists.
        return this.groupTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return (long) groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHeaderViewHolder groupHeaderViewHolder;
        // Same reuse rule as getChildView, but with the header layout and its holder.
        if (convertView == null || convertView.getTag() == null) {
            convertView = View.inflate(this.context, R.layout.zfive_item_clouddisk_root_listview, null);
            groupHeaderViewHolder = new GroupHeaderViewHolder(convertView);
            convertView.setTag(groupHeaderViewHolder);
        } else {
            groupHeaderViewHolder = (GroupHeaderViewHolder) convertView.getTag();
        }
        bindHolder(groupHeaderViewHolder, groupPosition, -1);
        // The arrow image follows the expanded state passed in by the list, so a reused header is
        // corrected on every bind.
        groupHeaderViewHolder.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable as list items; taps are handled by the grid listeners set in
        // bindHolder.
        return false;
    }

    public boolean isEditMode() {
        return this.editMode;
    }

    public void setListener(OnEntryActionListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps both lists by reference and does not notify. Call notifyDataSetChanged afterwards, and
     * keep the two lists index-aligned.
     */
    public void setData(ArrayList<String> groupTitles, ArrayList<ArrayList<Five_ANObjectItem>> childLists) {
        this.childLists = childLists;
        this.groupTitles = groupTitles;
    }

    /**
     * Returns the live list, so changes made through it show in the grids on the next rebind.
     */
    public ArrayList<ArrayList<Five_ANObjectItem>> getChildLists() {
        return this.childLists;
    }

    /**
     * Does not redraw; the grids pick up the new mode when they are next bound.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    // cellPosition -1 binds a group header, -2 rebinds the whole grid of a group
    private void bindHolder(Object holder, final int groupPosition, int cellPosition) {
        if (cellPosition == -1) {
            ((GroupHeaderViewHolder) holder).titleText.setText(this.groupTitles.get(groupPosition));
            return;
        }
        GridContainerViewHolder gridContainerViewHolder = (GridContainerViewHolder) holder;
        // Captured by the listeners below, so a tap is resolved against the list bound at this
        // moment, using the cell position as a direct index.
        final ArrayList<Five_ANObjectItem> entries = this.childLists.get(groupPosition);
        // The listeners are replaced on every bind, because a reused grid may have been showing
        // another group.
        gridContainerViewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EntryExpandableAdapter.this.listener.onEntryClick(entries.get(position), groupPosition, position);
            }
        });
        gridContainerViewHolder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                EntryExpandableAdapter.this.listener.onEntryLongClick(entries.get(position), groupPosition, position);
                return true;
            }
        });
        // The grid keeps its adapter when the row is reused, so a FolderGridAdapter is created
        // once per grid view and then reused with new items.
        FolderGridAdapter folderGridAdapter = (FolderGridAdapter) gridContainerViewHolder.gridView.getAdapter();
        if (folderGridAdapter == null) {
            folderGridAdapter = new FolderGridAdapter();
            gridContainerViewHolder.gridView.setAdapter(folderGridAdapter);
        }
        if (cellPosition == -2) {
            folderGridAdapter.setItems(entries);
            folderGridAdapter.notifyDataSetChanged();
            return;
        }
        // Any other cellPosition is taken as one cell's position, and only that cell is refreshed.
        folderGridAdapter.refreshItem(cellPosition, gridContainerViewHolder.gridView);
    }

    /**
     * Cell adapter for one group's grid, drawing each entry with the enclosing adapter's context
     * and editMode.
     */
    private class FolderGridAdapter extends BaseListAdapter {
        /**
         * Starts empty so getCount is 0 before setItems. setItems replaces the list by reference.
         */
        private ArrayList<Five_ANObjectItem> items;

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        public FolderGridAdapter() {
            this.items = new ArrayList<>();
        }

        public void setItems(ArrayList<Five_ANObjectItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemViewHolder gridItemViewHolder;
            // Same holder-tag reuse as the outer rows, with the grid-cell layout.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(EntryExpandableAdapter.this.context, R.layout.zfive_item_filelist_gridview, null);
                gridItemViewHolder = new GridItemViewHolder(convertView);
                convertView.setTag(gridItemViewHolder);
            } else {
                gridItemViewHolder = (GridItemViewHolder) convertView.getTag();
            }
            bindView(gridItemViewHolder, position);
            return convertView;
        }

        @Override
        public void bindView(Object holder, int position) {
            GridItemViewHolder gridItemViewHolder = (GridItemViewHolder) holder;
            Five_ANObjectItem item = this.items.get(position);
            gridItemViewHolder.nameText.setText(item.docname);
            // 0 is View.VISIBLE and 8 is View.GONE, so checkboxes take no space outside edit mode.
            gridItemViewHolder.checkBox.setVisibility(EntryExpandableAdapter.this.editMode ? 0 : 8);
            gridItemViewHolder.checkBox.setChecked(item.isChooseState);
            // Folders and files get different icon sizes, both read from dimension resources.
            if (item.mIsDirectory) {
                ImageView imageView = gridItemViewHolder.icon;
                EntryExpandableAdapter.this.setImageSizeDp(imageView, R.dimen.dimen_180_double, R.dimen.dimen_150_double);
                // Only folders whose parent path is "root" get a doctype icon. For example,
                // "groupdoc" maps to index 2, which selects icon_qzwd.
                if ("root".equals(item.mParentPath)) {
                    String doctype = item.doctype;
                    int doctypeIndex = -1;
                    // Turns the doctype string into an index. A doctype not listed leaves the
                    // index at -1.
                    switch (doctype) {
                        case "sharedoc":
                            doctypeIndex = 1;
                            break;
                        case "userdoc":
                            doctypeIndex = 0;
                            break;
                        case "groupdoc":
                            doctypeIndex = 2;
                            break;
                        case "customdoc":
                            doctypeIndex = 3;
                            break;
                        default:
                            break;
                    }
                    // userdoc and sharedoc share one icon. For index -1 no image is set, so the
                    // cell keeps the drawable it showed last.
                    if (doctypeIndex == 0 || doctypeIndex == 1) {
                        gridItemViewHolder.icon.setImageResource(R.drawable.icon_grwd);
                        return;
                    } else if (doctypeIndex == 2) {
                        gridItemViewHolder.icon.setImageResource(R.drawable.icon_qzwd);
                        return;
                    } else if (doctypeIndex == 3) {
                        gridItemViewHolder.icon.setImageResource(R.drawable.icon_wdk);
                        return;
                    } else {
                        return;
                    }
                } else {
                    gridItemViewHolder.icon.setImageResource(R.drawable.directory_normal);
                    return;
                }
            } else {
                // Files use the item's own type drawable at the file icon size.
                EntryExpandableAdapter.this.setImageSizeDp(gridItemViewHolder.icon, R.dimen.dimen_200_double, R.dimen.dimen_200_double);
                gridItemViewHolder.icon.setImageResource(item.getDrawable());
            }
        }
    }

    /**
     * Reads both dimensions through ResourceUtil and truncates them to whole pixels with the int
     * cast. The image view must already have layout params.
     */
    private void setImageSizeDp(ImageView imageView, int widthDimen, int heightDimen) {
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = (int) ResourceUtil.getDimension(widthDimen, this.context);
        layoutParams.height = (int) ResourceUtil.getDimension(heightDimen, this.context);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Holds the grid from the child row; the grid keeps its own adapter, which bindHolder reuses.
     */
    static class GridContainerViewHolder {
        public Five_NoScrollGridView gridView;

        public GridContainerViewHolder(View view) {
            this.gridView = (Five_NoScrollGridView) view.findViewById(R.id.gv_anyshare_entry);
        }
    }

    /**
     * Caches the icon, name and checkbox of one grid cell, so a reused cell skips the view
     * lookups.
     */
    static class GridItemViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
        public Five_ASTextView nameText;

        public GridItemViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.iv_icon);
            this.nameText = (Five_ASTextView) view.findViewById(R.id.tv_name);
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
        }
    }

    /**
     * Caches the header's arrow and title, which getGroupView and bindHolder set on every bind.
     */
    static class GroupHeaderViewHolder {
        public ImageView arrowIcon;
        public TextView titleText;

        public GroupHeaderViewHolder(View view) {
            this.arrowIcon = (ImageView) view.findViewById(R.id.iv_item_icon);
            this.titleText = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }
}
