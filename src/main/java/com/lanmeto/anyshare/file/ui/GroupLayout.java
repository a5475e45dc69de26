/*
 * Shows three rows of file-action buttons as pages of a 60dp-high ViewPager and reports taps as
 * one flat item index. The childViews list built in initChildViews is the same list the adapter
 * pages over, so removing a row from it and notifying the adapter changes the page count. Each
 * button's index is stored in its tag by setTagsAndListeners, and onClick hands that tag to the
 * OnGroupItemClickListener. The update and show methods restyle particular buttons by id with a
 * colour, a top icon and an enabled state.
 */
package com.lanmeto.anyshare.file.ui;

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
import com.lanmeto.anyshare.customview.DrawableTextView;
import com.lanmeto.anyshare.util.DensityUtil;
import com.lanmeto.libcommon.util.ResourceUtil;

import java.util.ArrayList;

public class GroupLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the three inflated rows in page order and is passed directly to FileGroupAdapter, so
     * adding or removing rows here changes the pager's pages.
     */
    private ArrayList<View> childViews;
    private Animation slideInAnimation;
    private Context context;

    public void setOnItemClickListener(OnGroupItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Requires setOnItemClickListener to have been called before any button is tapped, because
     * onClick calls it without checking for null.
     */
    private OnGroupItemClickListener itemClickListener;

    private ViewPager viewPager;
    private FileGroupAdapter adapter;

    private LinearLayout childLayout1;
    private LinearLayout childLayout2;
    private LinearLayout childLayout3;

    public GroupLayout(Context context) {
        this(context, null);
    }

    public GroupLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The rows must be inflated before the adapter is built from childViews; otherwise the pager
     * would start with zero pages. Tags and listeners are attached last, once all three layouts
     * exist.
     */
    private void init(Context context) {
        this.context = context;
        childViews = new ArrayList<View>();
        initChildViews(context);
        adapter = new FileGroupAdapter(childViews);
        viewPager = new ViewPager(context);
        viewPager.setBackgroundColor(ResourceUtil.getColor(R.color.gray_F6F6F6,context));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(context,60.0F));
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0, true);
        addView(viewPager, lp);
        setTagsAndListeners(childLayout1, childLayout2, childLayout3);
    }

    @Override
    public void onClick(View v) {
        // The tag is the flat index from setTagsAndListeners, for example 6 for the third button
        // of the second row.
        int index = (Integer) v.getTag();
        itemClickListener.onItemSelected(index);
    }

    /**
     * Pages over the shared list by position, and each page object is the View itself.
     */
    public class FileGroupAdapter extends PagerAdapter {

        private ArrayList<View> views;

        public FileGroupAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the same View it adds to
            // the container.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // The default result keeps each existing page at its position, so a later
            // notifyDataSetChanged mainly picks up the new count from getCount.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * The rows are added in a fixed order, and that order is the page order: row 1 is page 0 and
     * row 3 is page 2.
     */
    public void initChildViews(Context context) {
        childLayout1 = (LinearLayout) View.inflate(context, R.layout.file_group_child_item_1, null);
        childLayout2 = (LinearLayout) View.inflate(context, R.layout.file_group_child_item_2, null);
        childLayout3 = (LinearLayout) View.inflate(context, R.layout.file_group_child_item_3, null);
        childViews.add(childLayout1);
        childViews.add(childLayout2);
        childViews.add(childLayout3);
    }


    /**
     * Inside a group member directory the download button (tv_child_1) and the tv_child_8 button
     * are greyed and disabled; elsewhere they are shown dark and enabled.
     */
    public void updateChildOneState(boolean isUnderGroupMemberDir) {

        DrawableTextView butOne = (DrawableTextView) childLayout1.findViewById(R.id.tv_child_1);
        DrawableTextView butEight = (DrawableTextView) childLayout1.findViewById(R.id.tv_child_8);

        // 声明
        Drawable drawable;
        if (isUnderGroupMemberDir) {
            butOne.setTextColor(ResourceUtil.getColor(R.color.gray_999999,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_download_grey,context);
            // setCompoundDrawables draws the drawable within its current bounds, so the bounds are
            // set to the drawable's minimum size first; without this it would have zero size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butOne.setCompoundDrawables(null, drawable, null, null);

            butEight.setTextColor(ResourceUtil.getColor(R.color.gray_999999,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_comment_grey,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butEight.setCompoundDrawables(null, drawable, null, null);
        } else {
            butOne.setTextColor(ResourceUtil.getColor(R.color.black_333333,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_download,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butOne.setCompoundDrawables(null, drawable, null, null);

            butEight.setTextColor(ResourceUtil.getColor(R.color.black_333333,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_comment,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butEight.setCompoundDrawables(null, drawable, null, null);
        }
        butOne.setEnabled(!isUnderGroupMemberDir);
        butEight.setEnabled(!isUnderGroupMemberDir);

    }

    /**
     * Enables the share button (tv_child_3) in row 1 only when isAPP is true, and the link button
     * (tv_child_2) in row 3 only for a super admin; a disabled button gets the grey icon and text.
     */
    public void updateChildThreeState(boolean isAPP, boolean isSuperAdmin) {

        DrawableTextView butThree = (DrawableTextView) childLayout1.findViewById(R.id.tv_child_3);

        // 声明
        Drawable drawable;
        if (isAPP) {
            butThree.setTextColor(ResourceUtil.getColor(R.color.black_333333,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_share,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butThree.setCompoundDrawables(null, drawable, null, null);
        } else {
            butThree.setTextColor(ResourceUtil.getColor(R.color.gray_999999,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_share_grey,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butThree.setCompoundDrawables(null, drawable, null, null);
        }
        butThree.setEnabled(isAPP);



        DrawableTextView butGetLink = (DrawableTextView)childLayout3.findViewById(R.id.tv_child_2);
        if(isSuperAdmin){
            butGetLink.setTextColor(ResourceUtil.getColor(R.color.black_333333,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_link,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butGetLink.setCompoundDrawables(null, drawable, null, null);
        }else{
            butGetLink.setTextColor(ResourceUtil.getColor(R.color.gray_999999,context));
            drawable = ResourceUtil.getDrawable(R.drawable.img_file_link_grey,context);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            butGetLink.setCompoundDrawables(null, drawable, null, null);
        }
        butGetLink.setEnabled(isSuperAdmin);
    }

    /**
     * The loop starts at index 1, so the first button of row 2 keeps its state while the others
     * are enabled and shown, or disabled and removed from layout. Whatever the flag, tv_child_8 is
     * relabelled and row 3 is dropped from the pages, which takes getCount from 3 to 2. A second
     * call finds row 3 already gone and leaves the list unchanged.
     */
    public void setSecondGroupEnabled(boolean enabled) {
        DrawableTextView drawableTextView;
        for (int i = 1; i < childLayout2.getChildCount(); i++) {
            drawableTextView = (DrawableTextView) childLayout2.getChildAt(i);
            drawableTextView.setEnabled(enabled);
            drawableTextView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }

        showInternalSharing();
        childViews.remove(childLayout3);
        adapter.notifyDataSetChanged();


    }


    /**
     * Turns tv_child_8 into the internal-sharing entry: a link icon with a red pressed variant and
     * new text, shown enabled in dark text.
     */
    public void showInternalSharing() {
        DrawableTextView butEight = (DrawableTextView) childLayout1.findViewById(R.id.tv_child_8);
        // 声明
        Drawable drawable;
        butEight.setTextColor(ResourceUtil.getColor(R.color.black_333333,context));
        drawable = ResourceUtil.getDrawable(R.drawable.img_file_link,context);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        butEight.setCompoundDrawables(null, drawable, null, null);
        butEight.setPressedDrawable(R.drawable.img_file_link_red);
        butEight.setDrawableOntop(drawable);
        butEight.setText(R.string.file_internal_shareing);
    }

    /**
     * Every child of the three rows is cast to TextView, so the row layouts may contain only
     * TextViews. Row 1 is tagged from 0, row 2 from 4 and row 3 from 8. For example, the second
     * child of row 3 gets 8 + 1 = 9.
     */
    private void setTagsAndListeners(LinearLayout childLayout1,
                                     LinearLayout childLayout2, LinearLayout childLayout3) {
        for (int i = 0; i < childLayout1.getChildCount(); i++) {
            TextView entry = ((TextView) childLayout1.getChildAt(i));
            entry.setTag(i);
            entry.setOnClickListener(this);
        }
        for (int i = 0; i < childLayout2.getChildCount(); i++) {
            TextView entry = ((TextView) childLayout2.getChildAt(i));
            entry.setTag(4 + i);
            entry.setOnClickListener(this);
        }
        for (int i = 0; i < childLayout3.getChildCount(); i++) {
            TextView entry = ((TextView) childLayout3.getChildAt(i));
            entry.setTag(8 + i);
            entry.setOnClickListener(this);
        }
    }


    public interface OnGroupItemClickListener {
        void onItemSelected(int itemIndex);
    }


    /**
     * Jumps back to the first page, then starts one loaded Animation instance on all three rows so
     * they slide in together; the instance is also kept in slideInAnimation.
     */
    public void playSlideInAnimation(Context context){
        viewPager.setCurrentItem(0);
        slideInAnimation = AnimationUtils.loadAnimation(context,R.anim.slide_next_in);
        childLayout1.startAnimation(slideInAnimation);
        childLayout2.startAnimation(slideInAnimation);
        childLayout3.startAnimation(slideInAnimation);
    }

}
