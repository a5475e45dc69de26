/*
 * Shows files in collapsible groups: each header shows a group name, and each group has exactly
 * one child row holding a NoScrollGridView that lists all of that group's items. groupNames and
 * childItems are parallel lists matched by group index, and setData stores both as given.
 * getGroupView and getChildView recycle views through tag holders and call the private bindItem
 * with a sentinel: -1 for a header, -2 for a grid, which then drives the inner ItemGridAdapter.
 * Item clicks and long clicks go to the GroupItemListener and arrow clicks to the
 * GroupArrowListener, so both must be set before the user interacts.
 */
package com.lanmeto.anyshare.file.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.listview.NoScrollGridView;
import com.lanmeto.libcommon.base.PositionAwareAdapter;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;

import java.util.ArrayList;
import java.util.Date;

public class FileGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<String> groupNames;
	/**
	 * Index i holds the items of the group named at index i in groupNames, so the two lists must
	 * stay the same length.
	 */
	private ArrayList<ArrayList<ANObjectItem>> childItems;

	private boolean selectMode;
	private GroupItemListener itemListener;
	private GroupArrowListener arrowListener;


	public FileGroupAdapter(Context context) {
		this.context = context;
		groupNames = new ArrayList<>();
		childItems = new ArrayList<>();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Each group has a single child, so one constant id is enough; hasStableIds returns false.
		return 1;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		GridHolder holder;
		if (view == null || view.getTag() == null) {
			view = View.inflate(context, R.layout.item_entry_grid, null);
			holder = new GridHolder(view);
			view.setTag(holder);
		} else {
			holder = (GridHolder) view.getTag();
		}
		// -2 makes bindItem refill the whole grid with this group's items.
		bindItem(holder, groupPosition, -2);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child: the grid row that shows the group's items.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
		GroupHolder holder;
		if (view == null || view.getTag() == null) {
			view = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
			holder = new GroupHolder(view);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}
		// -1 binds only the header name; the expand icon is set afterwards from isExpanded.
		bindItem(holder, groupPosition, -1);
		holder.icon.setImageResource(isExpanded ? R.drawable.icon_entry_expand
				: R.drawable.icon_entry_default);

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The child row itself is not selectable; taps on items are handled by the grid's own
		// listeners.
		return false;
	}

	public void setItemListener(GroupItemListener listener) {
		this.itemListener = listener;
	}

	public boolean getSelectMode() {
		return selectMode;
	}

	public void setData(ArrayList<String> groups, ArrayList<ArrayList<ANObjectItem>> items) {
		// The lists are kept, not copied, so later changes the caller makes to them show up at the
		// next bind.
		this.childItems = items;
		this.groupNames = groups;
	}

	public ArrayList<ArrayList<ANObjectItem>> getChildItems() {
		return childItems;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setArrowListener(GroupArrowListener listener) {
		this.arrowListener = listener;
	}

	/**
	 * bind items to adapter
	 *
	 * @param holderView
	 * @param position   -1: group, -2: child grid items, other: visible grid item
	 */
	private void bindItem(Object holderView, int groupPosition, final int position) {
		// The header case reads only groupNames.
		if (position == -1) {
			GroupHolder holder = (GroupHolder) holderView;
			//Root item
			holder.nameText.setText(groupNames.get(groupPosition));
		} else {
			final GridHolder holder = (GridHolder) holderView;
			final ArrayList<ANObjectItem> items = childItems.get(groupPosition);
			// The listeners are replaced on every bind so that they capture this group's list and
			// index; otherwise a recycled grid row would report items from the group it showed
			// before.
			holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
					itemListener.onItemClick(items.get(i), groupPosition, i);
				}
			});

			holder.gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
					// Returning true consumes the long press, so no item click follows it.
					itemListener.onItemLongClick(items.get(i), groupPosition, i);
					return true;
				}
			});

			ItemGridAdapter mAdapter = holder.gridAdapter;
			// The holder's adapter is read from the grid when the holder is built; when it is
			// absent, a new ItemGridAdapter is created and attached here.
			if (mAdapter == null) {
				mAdapter = new ItemGridAdapter();
				holder.gridView.setAdapter(mAdapter);
			}
			// Values other than -1 and -2 rebind a single visible cell through bindVisibleItem
			// instead of resetting the whole list.
			if (position == -2) {//child
				mAdapter.setItems(items);
				mAdapter.notifyDataSetChanged();
			} else {//grid_item
				mAdapter.bindVisibleItem(position, holder.gridView);
			}
		}
	}


	private void setIconSize(ImageView iconView, int wSizeId, int hSizeId) {
		ViewGroup.LayoutParams lp = iconView.getLayoutParams();
		lp.width = (int)ValuesUtil.getDimenId(wSizeId);
		lp.height = (int)ValuesUtil.getDimenId(hSizeId);
		iconView.setLayoutParams(lp);
	}


	public interface GroupItemListener {
		void onItemClick(ANObjectItem item, int groupPosition, int childPosition);

		void onItemLongClick(ANObjectItem item, int groupPosition, int childPosition);
	}

	public interface GroupArrowListener {
		void onArrowClick(int viewId, ANObjectItem item);

		void onDetailClick(int viewId, ANObjectItem item);
	}

	/**
	 * Adapter for one group's grid. It reads selectMode and arrowListener from the outer adapter,
	 * so toggling select mode changes every group's grid once that grid is rebound.
	 */
	private class ItemGridAdapter extends PositionAwareAdapter {
		private ArrayList<ANObjectItem> items = new ArrayList<ANObjectItem>();

		public ItemGridAdapter() {

		}

		public void setItems(ArrayList<ANObjectItem> items) {
			// Stores the outer group list itself, so the grid shows the same objects the outer
			// adapter holds.
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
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
		public View getView(final int position, View view, ViewGroup parent) {
			GridItemHolder holder;
			//set convertView bind convertViewHolder
			if (view == null || view.getTag() == null) {
				view = View.inflate(context, R.layout.item_filelist_gridview, null);
				holder = new GridItemHolder(view);
				view.setTag(holder);
			} else {
				holder = (GridItemHolder) view.getTag();
			}
			bindItem(holder, position);

			// Arrows are disabled in select mode; a click reports -1 as the view id together with
			// the item.
			holder.arrowLayout.setEnabled(!selectMode);
			holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					arrowListener.onArrowClick(-1, (ANObjectItem)getItem(position));
				}
			});

			return view;
		}


		@Override
		public void bindItem(Object holderView, int position) {
			GridItemHolder holder = (GridItemHolder)holderView;
			ANObjectItem item = items.get(position);
			holder.nameText.setText(item.docname);
			// A zero modified field means no time is shown; otherwise mModified is divided by 1000
			// to give Date its milliseconds.
			String timeStr = item.modified==0? "": TimeUtil.getStandardTime(new Date(item.mModified / 1000));
			holder.timeText.setText(timeStr);

			// The checkbox shows only in select mode, and the border follows the item's chosen
			// state.
			holder.checkBox.setVisibility(selectMode? View.VISIBLE: View.GONE);
			holder.checkBox.setChecked(item.isChooseState);
			holder.contentLayout.setBackgroundResource(item.isChooseState ?
					R.drawable.shape_border_thumbnailview_selected: R.drawable.shape_border_thumbnailview_normal);

			if (item.mIsDirectory) {
				// Top-level entries take an icon by doctype, here including archivedoc; other
				// doctypes set none.
				if("root".equals(item.mParentPath)) {

					String doctype = item.doctype;
					switch (doctype){
						case "userdoc":
							holder.icon.setImageResource(R.drawable.icon_grwd);
							break;
						case "sharedoc":
							holder.icon.setImageResource(R.drawable.icon_grwd);
							break;
						case "groupdoc":
							holder.icon.setImageResource(R.drawable.icon_qzwd);
							break;
						case "customdoc":
							holder.icon.setImageResource(R.drawable.icon_wdk);
							break;
						case "archivedoc":
							holder.icon.setImageResource(R.drawable.icon_gdk);
							break;
					}
				} else {
					holder.icon.setImageResource(R.drawable.directory_normal);
				}
			} else {
				holder.icon.setImageResource(item.getDrawable());
			}
			
			// Every icon gets the same inset of a fourteenth of the screen width per side, e.g.
			// 77px on a 1080px screen; this adapter loads no thumbnails.
			int width = context.getResources().getDisplayMetrics().widthPixels;
			holder.icon.setPadding(width/14, width/14, width/14, width/14);
		}

	}

	static class GroupHolder {
		public ImageView icon;
		public TextView nameText;

		public GroupHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.iv_item_icon);
			nameText = (TextView) view.findViewById(R.id.tv_item_name);
		}
	}

	/**
	 * Holds one child row's grid and the adapter read back from that grid when the row is
	 * inflated.
	 */
	static class GridHolder {
		public NoScrollGridView gridView;
		public ItemGridAdapter gridAdapter;

		public GridHolder(View view) {
			gridView = (NoScrollGridView) view.findViewById(R.id.gv_anyshare_entry);
			gridAdapter = (ItemGridAdapter) gridView.getAdapter();
		}
	}

	static class GridItemHolder {
		public ImageView icon;
		public ASTextView nameText;
		public ASTextView timeText;

		public CheckBox checkBox;
		public FrameLayout arrowLayout;
		public LinearLayout contentLayout;

		public GridItemHolder(View view) {
			this.icon = (ImageView) view.findViewById(R.id.iv_icon);
			this.nameText = (ASTextView) view.findViewById(R.id.tv_name);
			this.timeText = (ASTextView) view.findViewById(R.id.tv_time);

			this.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
			this.arrowLayout = (FrameLayout) view.findViewById(R.id.fl_right_arrow);
			this.contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
		}
	}
}
