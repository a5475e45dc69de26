/*
 * Shows titled groups of ANObjectItem entries in a two-level expandable list: groupTitles and
 * childItems are parallel lists, so group i's title and its children share index i. Group rows use
 * RootViewHolder and show the title with an expand or collapse icon, while child rows reuse the
 * file-row layout through FileItemViewHolder. bindItem fills either kind, with child position -1
 * meaning a group row, and each row also stores its group and child positions as keyed tags.
 * Binding a child at position 0 supplies the arrow view that showGuide uses to anchor a guide
 * overlay.
 */
package com.lanmeto.anyshare.file.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.GuideView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class GroupedFileAdapter extends BaseExpandableListAdapter {
	private ArrayList<String> groupTitles;
	private ArrayList<ArrayList<ANObjectItem>> childItems;
	private Context context;
	private boolean selectMode;
	private ItemActionListener listener;
	/**
	 * Arrow area of the first child row bound at position 0; it is set once and reused as the
	 * guide's highlight target.
	 */
	View anchorView = null;
	/**
	 * Guide overlay built by showGuide; the click handler dismisses it through this field.
	 */
	GuideView guideView;

	public GroupedFileAdapter(Context context) {
		this.context = context;

		this.groupTitles = new ArrayList<>();
		this.childItems = new ArrayList<>();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, unlike FileListAdapter rows.
		return true;
	}

	/**
	 * Builds a lower-cased language-country tag, e.g. language zh and country CN give zh-cn; an
	 * empty country gives a tag ending in "-".
	 */
	private String getLanguageTag() {
		Locale locale = context.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		String country = locale.getCountry();
		return language.concat("-").concat(country).toLowerCase();
	}

	/**
	 * Builds the guide around anchorView and shows it only when the stored guide counter is
	 * exactly 4 and an anchor exists, then stores 5, so the next call with the counter at 5
	 * doesn't show it. The click handler casts context to MainActivity, so the guide works only
	 * when this adapter was created with that activity.
	 */
	public void showGuide() {
		guideView = new GuideView(context);
		ImageView textGuideView = new ImageView(context);
		// Picks the guide image by language tag: zh-cn, zh-tw, or the _en image for every other
		// tag.
		textGuideView.setImageResource(getLanguageTag().equals("zh-cn") ? R.drawable.new_guide_operate :
				getLanguageTag().equals("zh-tw") ? R.drawable.new_guide_operate_ft : R.drawable.new_guide_operate_en);
		// 文字提示
		textGuideView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 自定义组件提示
		ImageView customGuideView = new ImageView(context);
		customGuideView.setImageResource(R.drawable.coorperation_btn_bg);
		customGuideView.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// The custom guide image is fully transparent, so only the text image and the highlighted
		// circle are visible.
		customGuideView.setAlpha(0);
		guideView = new GuideView.Builder(context)
				.targetView(anchorView)
				.textGuideView(textGuideView)
				.customGuideView(customGuideView) // 添加自定义的引导布局
				.offset(420, 100) // 文本引导图 和 自定义引导图 相对于高亮控件位置的偏移
				.direction(GuideView.Direction.LEFT_TOP) // 引导图出现在TargetView的方位
				.shape(GuideView.MyShape.CIRCULAR) // 设置 TargetView 形状
				.radius(50) // 圆的半径
				.contain(false) // 内容是否在目标控件内部
				.backgroundColor(ValuesUtil.getColor(R.color.bg_shadow)) // 引导图背景色
				.clickListener(new GuideView.OnGuideViewClickListener() {
					@Override
					public void onClickedGuideView() {
						guideView.dismiss(); // 调用隐藏方法
						// Clearing this flag lets later getChildView calls run showGuide again;
						// the counter check there decides whether the guide reappears.
						SharedPreference.setGuideUiIsShow(false);
						((MainActivity)context).getFileFragment().showShareMessage();
						((MainActivity)context).getFileFragment().handleUploadIntent();
					}
				})
				.build();   // 创建
		int guideUi = SharedPreference.getGuideUi();
		if(guideUi == 4) {
			if (anchorView != null) {
				guideView.show();
				guideUi = guideUi + 1;
				SharedPreference.setGuideUi(guideUi);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Assumes childItems holds a list for every group index; an out-of-range position throws.
		return childItems.get(groupPosition).get(childPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		FileItemViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.item_filelist_listview, null);
			holder = new FileItemViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (FileItemViewHolder)convertView.getTag();
		}

		// Group and child positions are stored as tags keyed by view ids, so code holding only the
		// row view can recover which entry it shows.
		convertView.setTag(R.id.tv_name, groupPosition);
		convertView.setTag(R.id.iv_icon, childPosition);

		bindItem(holder, groupPosition, childPosition);

		holder.arrowLayout.setEnabled(!selectMode);
		holder.arrowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes -1 as the group id; the item is looked up again at tap time from the
				// captured positions.
				listener.onItemClick(-1, (ANObjectItem)getChild(groupPosition, childPosition));
			}
		});

		// Only rows at child position 0 take part in the guide: the first such arrow becomes the
		// anchor, and while getGuideUiIsShow is false each such bind calls showGuide, which
		// decides for itself whether to display.
		if (childPosition == 0) {
			if (anchorView == null) {
				anchorView = holder.arrowLayout;
			}
			if(!SharedPreference.getGuideUiIsShow()) {
				showGuide();
			}
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childItems.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RootViewHolder holder;

		if (convertView == null || convertView.getTag() == null) {
			convertView = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
			holder = new RootViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (RootViewHolder)convertView.getTag();
		}

		convertView.setTag(R.id.tv_name, groupPosition);
		// -1 in the child slot marks a group row.
		convertView.setTag(R.id.iv_icon, -1);

		bindItem(holder, groupPosition, -1);

		// The expand icon follows the list's isExpanded state on every bind.
		holder.iconView.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);
		return convertView;
	}

	public boolean getSelectMode() {
		return selectMode;
	}

	/**
	 * Stores the caller's lists by reference, not copies; both must stay index-aligned, and the
	 * caller must notify the list after changing them.
	 */
	public void setData(ArrayList<String> groupTitles, ArrayList<ArrayList<ANObjectItem>> childItems) {
		this.childItems = childItems;
		this.groupTitles = groupTitles;
	}

	public ArrayList<ArrayList<ANObjectItem>> getChildItems() {
		return childItems;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
	}

	public void setListener(ItemActionListener itemActionListener) {
		this.listener = itemActionListener;
	}

	/**
	 * Fills a group row from groupTitles when childPosition is -1, otherwise a child row from
	 * childItems; each visible part of a child row is set explicitly because rows are recycled.
	 */
	private void bindItem(Object holder, int groupPosition, int childPosition) {
		if (childPosition == -1) {
			RootViewHolder rootViewHolder = (RootViewHolder)holder;
			rootViewHolder.nameView.setText(groupTitles.get(groupPosition));
		} else {
			final FileItemViewHolder itemHolder = (FileItemViewHolder)holder;
			final ANObjectItem childItem = childItems.get(groupPosition).get(childPosition);

			if(childItem.collected){
				itemHolder.collectIcon.setVisibility(View.VISIBLE);
			}else{
				itemHolder.collectIcon.setVisibility(View.GONE);
			}

			itemHolder.nameView.setText(childItem.docname.replaceAll("(\r\n|\r|\n|\n\r)",""));

			// These rows always get a white background and a hidden download marker.
			itemHolder.contentLayout.setBackgroundColor(ValuesUtil.getColor(R.color.white));
			// 已下载缓存
			itemHolder.downloadedIcon.setVisibility(View.GONE);

			// 时间
			String time = "";
			// Same time rule as the file list: a zero modified value hides the time/size block,
			// otherwise mModified/1000 gives Date its milliseconds.
			time = childItem.modified == 0 ? "" :
					TimeUtil.getStandardTime(new Date(childItem.mModified / 1000));
			itemHolder.timeView.setText(time);

			// 大小
			itemHolder.sizeView.setText("");
			itemHolder.timeSizeLayout.setVisibility(childItem.modified == 0 ? View.GONE : View.VISIBLE);

			// 可选态
			itemHolder.checkBox.setVisibility(selectMode? View.VISIBLE : View.GONE);
			// The checkbox shows only in select mode; the helper then slides it in or parks it at
			// its offset.
			if (itemHolder.checkBox.getVisibility() == View.VISIBLE) {
				setCheckBoxVisible(true, itemHolder.checkBox);
			} else {
				setCheckBoxVisible(false, itemHolder.checkBox);
			}
			// Selection state comes from isChooseState, and each change pulses the checkbox.
			itemHolder.checkBox.setChecked(childItem.isChooseState);
			itemHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					pulseView(itemHolder.checkBox);
				}
			});

			// 图标
			if("root".equals(childItem.mParentPath)) {
				// 用户文档根据类型显示icon
				switch (childItem.doctype) {
					// Entries whose parent path is root get an icon by doctype; userdoc and
					// sharedoc share the same image.
					case "userdoc":
						// 个人文档
						itemHolder.iconView.setImageResource(R.drawable.icon_grwd);
						break;
					case "sharedoc":
						// 共享文档
						itemHolder.iconView.setImageResource(R.drawable.icon_grwd);
						break;
					case "groupdoc":
						// 群组文档
						itemHolder.iconView.setImageResource(R.drawable.icon_qzwd);
						break;
					case "customdoc":
						// 自定义文档
						itemHolder.iconView.setImageResource(R.drawable.icon_wdk);
						break;
					case "archivedoc":
						// 归档文档
						itemHolder.iconView.setImageResource(R.drawable.icon_gdk);
						break;
					// An unrecognised doctype under root leaves the icon view showing whatever
					// image it last had.
					default:
						break;
				}
			} else {
				// Entries not directly under root always show the folder icon.
				itemHolder.iconView.setImageResource(R.drawable.directory_normal);
			}
		}
	}

	/**
	 * Entering animates translationX to 0 over 250 ms; leaving hides the view and parks it at -20
	 * px for the next slide-in.
	 */
	private void setCheckBoxVisible(boolean isEnter ,View view){
		if(isEnter){
			view.setVisibility(View.VISIBLE);
			float animaFrom = view.getTranslationX();
			float animaTo = 0;
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX",animaFrom,animaTo);
			animator.setDuration(250);
			animator.start();
			view.setTranslationX(animaTo);
		}else{
			view.setVisibility(View.GONE);
			view.setTranslationX(-20.0f);
		}
	}

	/**
	 * A 14-keyframe scale pulse on both axes, from 0.5 up to 1.3 and back to 1.0, within 150 ms.
	 */
	private void pulseView(View view) {
		float mScaleStart = 0.5f;
		float mScaleEnd = 1.0f;
		float mScaleOver = 1.3f;
		float[] scaleStage = new float[]{mScaleStart, 0.6f, 0.7f, 0.8f, 0.9f, mScaleEnd, 1.1f, 1.2f, mScaleOver, 1.25f, 1.2f, 1.15f, 1.1f, mScaleEnd};
		AnimatorSet set = new AnimatorSet();
		ValueAnimator xAnima = ObjectAnimator.ofFloat(view, "scaleX", scaleStage);
		ValueAnimator yAnima = ObjectAnimator.ofFloat(view, "scaleY", scaleStage);
		set.playTogether(xAnima, yAnima);
		set.setDuration(150);
		set.start();
	}

	/**
	 * Holds the views of a child row inflated from item_filelist_listview.
	 */
	static class FileItemViewHolder {
		public LinearLayout contentLayout;
		public ImageView iconView;
		public ImageView downloadedIcon;
		public ASTextView nameView;
		public RelativeLayout timeSizeLayout;
		public ASTextView timeView;
		public ASTextView sizeView;
		public ImageView arrowIcon;
		public CheckBox checkBox;
		public View arrowLayout;
		public ImageView collectIcon;
		public FileItemViewHolder(View view) {
			contentLayout = (LinearLayout)view.findViewById(R.id.ll_content);
			iconView = (ImageView)view.findViewById(R.id.iv_icon);
			downloadedIcon = (ImageView)view.findViewById(R.id.iv_downloaded);
			nameView = (ASTextView)view.findViewById(R.id.tv_file_name);
			timeSizeLayout = (RelativeLayout)view.findViewById(R.id.rl_time_size);
			timeView = (ASTextView)view.findViewById(R.id.tv_file_time);
			sizeView = (ASTextView)view.findViewById(R.id.tv_file_size);
			arrowIcon = (ImageView)view.findViewById(R.id.iv_right_arrow);
			checkBox = (CheckBox)view.findViewById(R.id.cb_select);
			arrowLayout = view.findViewById(R.id.fl_right_arrow);
			collectIcon = (ImageView)view.findViewById(R.id.iv_file_collect);
		}
	}

	/**
	 * Holds the icon and title of a group row inflated from item_clouddisk_root_listview.
	 */
	static class RootViewHolder {
		public ImageView iconView;
		public TextView nameView;

		public RootViewHolder(View view) {
			iconView = (ImageView)view.findViewById(R.id.iv_item_icon);
			nameView = (TextView)view.findViewById(R.id.tv_item_name);
		}
	}

	/**
	 * Implemented by the host; getChildView sends arrow taps to onItemClick with group id -1.
	 */
	public interface ItemActionListener {
		public void onItemClick(int taggedGroupId, ANObjectItem item);
		public void onSelectionChanged();
	}
}
