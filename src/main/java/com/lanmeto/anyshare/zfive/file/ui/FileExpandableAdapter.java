/*
 * Feeds an ExpandableListView with named group headers, each holding a list of Five_ANObjectItem
 * entries, using one layout for headers and another for entries. getGroupView and getChildView
 * reuse or inflate a row, tag it with its positions and pass its holder to bindView, which uses -1
 * as the child position for a header. setData replaces both lists by reference, and callers
 * refresh the list themselves because it sends no change notice. selectMode, set through
 * setSelectMode, decides whether checkboxes show and whether the right arrow takes taps; arrow
 * taps go to the ItemActionListener, which must be set first because the click handler calls it
 * directly.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;

public class FileExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Index i here names the group whose entries are childItems index i, so both lists must keep
	 * the same length: getGroupCount reads this one and getChildrenCount the other.
	 */
	private ArrayList<String> groupNames;
	private ArrayList<ArrayList<Five_ANObjectItem>> childItems;
	private Context context;

	private ItemActionListener actionListener;
	/**
	 * Read only while binding, so a change shows once the list redraws its rows.
	 */
	private boolean selectMode = false;

	/**
	 * The child row's arrow area calls onArrowClicked, always with index -1.
	 */
	public interface ItemActionListener {
		public void onItemSelected(int index, Five_ANObjectItem item);

		public void onArrowClicked(int index, Five_ANObjectItem item);
	}

	public FileExpandableAdapter(Context context) {
		this.context = context;
		groupNames = new ArrayList<String>();
		childItems = new ArrayList<ArrayList<Five_ANObjectItem>>();
	}

	public boolean isSelectMode() {
		return selectMode;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// A recycled view without a holder tag is inflated again, so the cast in the else branch
		// always finds a ChildViewHolder.
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context,
					R.layout.zfive_item_filelist_listview, null);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		// Keyed tags, using view ids as keys, record which row this view shows without replacing
		// the holder stored by setTag(Object).
		convertView.setTag(R.id.tv_name, groupPosition);
		convertView.setTag(R.id.iv_icon, childPosition);
		// 封装数据
		bindView(holder, groupPosition, childPosition);
		// A disabled view receives no clicks, so the arrow does nothing in select mode.
		holder.rightArrowLayout.setEnabled(!selectMode);
		// A new listener is made on every bind so that it captures the current positions; on a
		// recycled view it replaces the old one and reports the item now shown.
		holder.rightArrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.onArrowClicked(-1, (Five_ANObjectItem) getChild(
						groupPosition, childPosition));
			}
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNames.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public int getGroupCount() {
		return groupNames.size();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// 初始化View
		final GroupViewHolder holder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context,
					R.layout.zfive_item_clouddisk_root_listview, null);
			holder = new GroupViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		convertView.setTag(R.id.tv_name, groupPosition);
		// -1 under the iv_icon key marks a group row, the same marker bindView uses.
		convertView.setTag(R.id.iv_icon, -1);
		// 封装数据
		bindView(holder, groupPosition, -1);
		// Set on every bind, so a recycled header shows the expand state of the group it now
		// shows.
		holder.icon.setImageResource(isExpanded ? R.drawable.icon_entry_expand
				: R.drawable.icon_entry_default);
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
	 * 封装数据显示在view上
	 * 
	 * @param holder
	 * @param groupPosition
	 * @param childPosition
	 *            -1 for a group item
	 */
	private void bindView(Object holder, int groupPosition, int childPosition) {
		// -1 is the header marker passed by getGroupView; child rows always pass a real index.
		if (childPosition == -1) {
			// 绘制组item
			((GroupViewHolder) holder).nameText.setText(groupNames
					.get(groupPosition));
		} else {
			// 绘制子item
			final ChildViewHolder childHolder = (ChildViewHolder) holder;

			Five_ANObjectItem ansObjectItem = childItems.get(groupPosition)
					.get(childPosition);
			// Removes every carriage return and line feed so the name stays on one line, for
			// example "a\r\nb" becomes "ab".
			childHolder.nameText.setText(ansObjectItem.docname.replaceAll(
					"(\r\n|\r|\n|\n\r)", ""));
			childHolder.contentLayout
					.setBackgroundColor(context.getResources().getColor(
							R.color.white));
			childHolder.downloadedIcon.setVisibility(View.GONE);
			// An entry with modified == 0 gets empty text and a hidden time row. Otherwise
			// mModified is divided by 1000 before Date, which takes milliseconds, so mModified is
			// read as microseconds: 1,500,000,000,000,000 gives 1,500,000,000,000 ms.
			childHolder.timeText
					.setText(ansObjectItem.modified == 0 ? "" : DateUtils
							.formatDateTime(new Date(
									ansObjectItem.mModified / 1000)));
			childHolder.sizeText.setText("");
			childHolder.timeSizeLayout
					.setVisibility(ansObjectItem.modified == 0 ? View.GONE
							: View.VISIBLE);
			childHolder.selectCheckBox.setVisibility(selectMode ? View.VISIBLE
					: View.GONE);
			// animateVisibility sets the visibility again: when shown, the box slides from its
			// stored offset to 0; when hidden, it keeps an offset of -20 so the next show slides
			// in.
			if (childHolder.selectCheckBox.getVisibility() == View.VISIBLE) {
				animateVisibility(true, childHolder.selectCheckBox);
			} else {
				animateVisibility(false, childHolder.selectCheckBox);
			}
			// setChecked runs before the listener below is replaced, so on a recycled row a change
			// of state fires the previous listener, which also only animates this same box.
			// Neither listener writes isChooseState back.
			childHolder.selectCheckBox.setChecked(ansObjectItem.isChooseState);
			childHolder.selectCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							playScaleAnimation(childHolder.selectCheckBox);
						}
					});
			// 设置图标
			if ("root".equals(ansObjectItem.mParentPath)) {
				// 一级目录 设置根目录图标
				String fileName = ansObjectItem.doctype;
				int iconType;
				// Switching on a String throws NullPointerException when doctype is null.
				switch (fileName) {
				case "userdoc": // 个人文档
					iconType = 0;
					break;
				case "sharedoc": // 部门文档
					iconType = 1;
					break;
				case "groupdoc": // 群组文档
					iconType = 2;
					break;
				case "customdoc": // 自定义文档
					iconType = 3;
					break;
				default:
					iconType = -1;
				}
				// An unknown doctype gives -1, which matches no case, so the icon keeps whatever
				// the recycled view last showed.
				switch (iconType) {
				case 0:
				case 1:
					// 个人文档 或 部门文档
					childHolder.icon.setImageResource(R.drawable.icon_grwd);
					break;
				case 2:
					// 群组文档
					childHolder.icon.setImageResource(R.drawable.icon_qzwd);
					break;
				case 3:
					// 自定义文档
					childHolder.icon.setImageResource(R.drawable.icon_wdk);
					break;
				}
			} else {
				// Any entry whose parent path is not "root" gets the folder icon.
				childHolder.icon.setImageResource(R.drawable.directory_normal);
			}
		}
	}

	public void setData(ArrayList<String> groupList,
			ArrayList<ArrayList<Five_ANObjectItem>> itemListList) {
		// Both lists are kept by reference and no change notice is sent.
		this.childItems = itemListList;
		this.groupNames = groupList;
	}

	public ArrayList<ArrayList<Five_ANObjectItem>> getChildItems() {
		// Returns the live list, so changes to it change what the adapter shows.
		return childItems;
	}

	/***************************** 界面展示方法 ***********************************/
	static class GroupViewHolder {
		public ImageView icon;
		public TextView nameText;

		public GroupViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.iv_item_icon);
			nameText = (TextView) convertView.findViewById(R.id.tv_item_name);
		}
	}

	static class ChildViewHolder {
		public LinearLayout contentLayout;
		public ImageView icon;
		public ImageView downloadedIcon;
		public Five_ASTextView nameText;
		public RelativeLayout timeSizeLayout;
		public Five_ASTextView timeText;
		public Five_ASTextView sizeText;
		public ImageView arrowIcon;
		public CheckBox selectCheckBox;
		public View rightArrowLayout;

		public ChildViewHolder(View convertView) {
			contentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			downloadedIcon = (ImageView) convertView
					.findViewById(R.id.iv_downloaded);
			nameText = (Five_ASTextView) convertView
					.findViewById(R.id.tv_file_name);
			timeSizeLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_time_size);
			timeText = (Five_ASTextView) convertView
					.findViewById(R.id.tv_file_time);
			sizeText = (Five_ASTextView) convertView
					.findViewById(R.id.tv_file_size);
			arrowIcon = (ImageView) convertView
					.findViewById(R.id.iv_right_arrow);
			selectCheckBox = (CheckBox) convertView
					.findViewById(R.id.cb_select);
			rightArrowLayout = convertView.findViewById(R.id.fl_right_arrow);
		}
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setActionListener(ItemActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Shows the view with a slide-in, or hides it.
	 * 
	 * @param visible
	 *            whether the view is shown
	 * @param view
	 * 
	 */
	private void animateVisibility(boolean visible, View view) {
		// The animator captures the current offset, for example -20, as its start value.
		// setTranslationX(0) right after it is overridden on the next frame, so the box slides
		// from -20 to 0 over 250 ms. If the offset is already 0, nothing moves.
		if (visible) {
			view.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(view, "translationX",
					new float[] { view.getTranslationX(), 0 }).setDuration(250)
					.start();
			view.setTranslationX(0);
		} else {
			view.setVisibility(View.GONE);
			view.setTranslationX(-20);
		}
	}

	/**
	 * 播放焦点放大缩小动画
	 * 
	 * @param targetView
	 */
	private void playScaleAnimation(View targetView) {
		// Fourteen keyframes, evenly spaced over 150 ms (about 11.5 ms apart), grow the box from
		// 0.5 to 1.3 and then settle it back to 1.0.
		float[] scales = new float[] { 0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f,
				1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f };
		AnimatorSet set = new AnimatorSet();
		ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView, "scaleX",
				scales);
		ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView, "scaleY",
				scales);
		set.playTogether(scaleX, scaleY);
		set.setDuration(150);
		set.start();
	}
}
