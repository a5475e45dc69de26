/*
 * Shows a strip 60 dp high of three inflated button pages in a ViewPager on a gray background.
 * bindChildClicks gives each TextView on the pages an Integer tag (i on page one, 4 + i on page
 * two, 8 + i on page three), and onClick forwards that tag to the GroupItemClickListener, which
 * must be set before any tap. The other public methods find particular buttons by id and change
 * their color, top icon, enabled state or text. setChildrenVisible also drops the third page from
 * the list the pager adapter reads.
 */
package com.lanmeto.anyshare.zfive.file.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_DrawableTextView;
import com.lanmeto.libcommon.utils.SizeUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.util.ArrayList;

public class Five_GroupLayout extends LinearLayout implements View.OnClickListener {
	private LinearLayout childLayout1;
	private LinearLayout childLayout2;
	private LinearLayout childLayout3;
	private ViewPager viewPager;
	/**
	 * The same list instance is handed to GroupPagerAdapter, so removing from it changes the page
	 * count once notifyDataSetChanged runs.
	 */
	private ArrayList<View> itemViews;
	private Animation slideAnimation;
	private GroupItemClickListener clickListener;
	private Context context;
	private GroupPagerAdapter pagerAdapter;

	public interface GroupItemClickListener {
		public void onItemClick(int pageIndex);
	}

	public Five_GroupLayout(Context context) {
		this(context, null);
	}

	public Five_GroupLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Five_GroupLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// All three constructors reach this point, so every instance builds its pager here.
		initPager(context);
	}

	private void initPager(Context context) {
		this.context = context;

		itemViews = new ArrayList<View>();
		// Fills itemViews and the three layout fields, which bindChildClicks reads at the end of
		// initPager.
		inflateChildLayouts(context);

		pagerAdapter = new GroupPagerAdapter(itemViews);

		viewPager = new ViewPager(context);
		viewPager.setBackgroundColor(ResourceUtil.getColor(
				R.color.gray_F6F6F6, context));

		LayoutParams params = new LayoutParams(
				LayoutParams.MATCH_PARENT, SizeUtils.dp2px(60.0F));

		viewPager.setAdapter(pagerAdapter);
		// ViewPager raises limits below 1 to 1, so neighboring pages are still kept.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setCurrentItem(0, true);

		addView(viewPager, params);

		bindChildClicks(childLayout1, childLayout2, childLayout3);
	}

	/**
	 * Each call appends three more pages; initPager calls it once.
	 */
	public void inflateChildLayouts(Context context) {
		childLayout1 = (LinearLayout) View.inflate(context,
				R.layout.zfive_file_group_child_item_1, null);
		childLayout2 = (LinearLayout) View.inflate(context,
				R.layout.zfive_file_group_child_item_2, null);
		childLayout3 = (LinearLayout) View.inflate(context,
				R.layout.zfive_file_group_child_item_3, null);

		itemViews.add(childLayout1);
		itemViews.add(childLayout2);
		itemViews.add(childLayout3);
	}

	private void bindChildClicks(LinearLayout child1, LinearLayout child2,
			LinearLayout child3) {
		// Every child is cast to TextView, so a child of any other type throws ClassCastException.
		// For example, the third button on page two gets tag 6; page one would overlap page two's
		// tags if it had more than four children.
		for (int i = 0; i < child1.getChildCount(); i++) {
			TextView textView = (TextView) child1.getChildAt(i);
			textView.setTag(i);
			textView.setOnClickListener(this);
		}

		for (int i = 0; i < child2.getChildCount(); i++) {
			TextView textView = (TextView) child2.getChildAt(i);
			textView.setTag(4 + i);
			textView.setOnClickListener(this);
		}

		for (int i = 0; i < child3.getChildCount(); i++) {
			TextView textView = (TextView) child3.getChildAt(i);
			textView.setTag(8 + i);
			textView.setOnClickListener(this);
		}
	}

	public void setClickListener(GroupItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public class GroupPagerAdapter extends PagerAdapter {

		private ArrayList<View> views;

		public GroupPagerAdapter(ArrayList<View> itemViews) {
			views = itemViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaching the view lets instantiateItem add the same instance again later without it
			// already having a parent.
			container.removeView((View) object);
		}
		
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// The default returns POSITION_UNCHANGED, so notifyDataSetChanged does not ask
			// ViewPager to move or drop pages it has already created.
			return super.getItemPosition(object);
		}

		/**
		 * Adds the {@link View} at {@code position} to the container and
		 * returns it.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key.
			return view == object;
		}

	}

	@Override
	public void onClick(View v) {
		// The tag is the Integer set in bindChildClicks; a view without one would fail to unbox
		// here.
		int tag = (Integer) v.getTag();
		clickListener.onItemClick(tag);
	}

	public void setChildrenVisible(boolean isVisible) {
		// Starts at 1, so the first button on page two is left alone, while the rest are enabled
		// and shown, or disabled and hidden, together.
		for (int i = 1; i < childLayout2.getChildCount(); i++) {
			TextView textView = (Five_DrawableTextView) childLayout2.getChildAt(i);
			textView.setEnabled(isVisible);
			textView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}

		setSharingState();

		// Page three is removed whatever isVisible is; a later call finds nothing to remove,
		// because ArrayList.remove returns false.
		itemViews.remove(childLayout3);
		pagerAdapter.notifyDataSetChanged();
	}

	public void setDownloadEnabled(boolean isEnable) {
		TextView downtForOffline = (Five_DrawableTextView) childLayout1
				.findViewById(R.id.tv_child_1);
		TextView commentForOffline = (Five_DrawableTextView) childLayout1
				.findViewById(R.id.tv_child_8);
		// true turns both buttons gray and disables them; false shows dark icons and enables them.
		if (isEnable) {
			downtForOffline.setTextColor(ResourceUtil.getColor(
					R.color.gray_999999, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_download_grey, context);
			// setCompoundDrawables uses the drawable's own bounds, so without this line the icon
			// would have zero size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			downtForOffline.setCompoundDrawables(null, drawable, null, null);

			commentForOffline.setTextColor(ResourceUtil.getColor(
					R.color.gray_999999, context));
			Drawable drawable2 = ResourceUtil.getDrawable(
					R.drawable.img_file_comment_grey, context);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());// 设置边界
			commentForOffline.setCompoundDrawables(null, drawable2, null, null);
		} else {
			downtForOffline.setTextColor(ResourceUtil.getColor(
					R.color.black_333333, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_download, context);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			downtForOffline.setCompoundDrawables(null, drawable, null, null);

			commentForOffline.setTextColor(ResourceUtil.getColor(
					R.color.black_333333, context));
			Drawable drawable2 = ResourceUtil.getDrawable(
					R.drawable.img_file_comment, context);
			drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
					drawable2.getMinimumHeight());// 设置边界
			commentForOffline.setCompoundDrawables(null, drawable2, null, null);
		}
		downtForOffline.setEnabled(!isEnable);
		commentForOffline.setEnabled(!isEnable);
	}

	public void playSlideInAnimation(Context context) {
		// Returns to the first page, then starts one Animation object on all three pages so they
		// move together.
		viewPager.setCurrentItem(0);

		slideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_next_in);

		childLayout1.startAnimation(slideAnimation);
		childLayout2.startAnimation(slideAnimation);
		childLayout3.startAnimation(slideAnimation);

	}

	/**
	 * Changes the share button on page one and the link button on page three independently. Each
	 * flag set to true gives dark text, a dark icon and an enabled button; false gives gray and
	 * disabled.
	 */
	public void setShareAndLinkEnabled(boolean isShareEnab, boolean isLinkEnab) {
		TextView shareForMine = (Five_DrawableTextView) childLayout1
				.findViewById(R.id.tv_child_3);
		if (isShareEnab) {
			shareForMine.setTextColor(ResourceUtil.getColor(
					R.color.black_333333, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_share, context);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			shareForMine.setCompoundDrawables(null, drawable, null, null);
		} else {
			shareForMine.setTextColor(ResourceUtil.getColor(
					R.color.gray_999999, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_share_grey, context);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			shareForMine.setCompoundDrawables(null, drawable, null, null);
		}
		shareForMine.setEnabled(isShareEnab);

		TextView linkForOther = (Five_DrawableTextView) childLayout3
				.findViewById(R.id.tv_child_2);
		if (isLinkEnab) {
			linkForOther.setTextColor(ResourceUtil.getColor(
					R.color.black_333333, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_link, context);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			linkForOther.setCompoundDrawables(null, drawable, null, null);
		} else {
			linkForOther.setTextColor(ResourceUtil.getColor(
					R.color.gray_999999, context));
			Drawable drawable = ResourceUtil.getDrawable(
					R.drawable.img_file_link_grey, context);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());// 设置边界
			linkForOther.setCompoundDrawables(null, drawable, null, null);
		}
		linkForOther.setEnabled(isLinkEnab);
	}

	/**
	 * Gives tv_child_8 on page one the link icon, a pressed icon and the sharing label, and leaves
	 * its enabled state as it was.
	 */
	public void setSharingState() {
		Five_DrawableTextView shareForOffline = (Five_DrawableTextView) childLayout1
				.findViewById(R.id.tv_child_8);
		shareForOffline.setTextColor(ResourceUtil.getColor(
				R.color.black_333333, context));
		Drawable drawable = ResourceUtil.getDrawable(R.drawable.img_file_link,
				context);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());// 设置边界
		shareForOffline.setCompoundDrawables(null, drawable, null, null);

		shareForOffline.setPressedDrawable(R.drawable.img_file_link_red);
		shareForOffline.setDrawableOntop(drawable);

		shareForOffline.setText(R.string.file_internal_shareing);
	}
}
