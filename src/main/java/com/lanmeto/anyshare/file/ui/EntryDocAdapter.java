/*
 * Feeds grouped document entries to an ExpandableListView. Each name in groupNames becomes a
 * header row, and each ANObjectItem in the inner list at the same index of childItems becomes a
 * row with its name, modified time, favourite mark, type icon and, in edit mode, a checkbox that
 * slides in. Header and row binding both go through bindView, which treats childPosition -1 as a
 * header. The first row of a group also serves as the anchor for an onboarding guide, shown only
 * while the document guide is unseen and the stored guide step is 3. setData and setEditMode only
 * store state and do not call notifyDataSetChanged.
 */
package com.lanmeto.anyshare.file.ui;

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
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.customview.GuideView;
import com.lanmeto.libcommon.util.DateUtils;
import com.example.asacpubliclibrary.bean.ANObjectItem;
import com.example.asacpubliclibrary.utils.PrefsUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;

public class EntryDocAdapter extends BaseExpandableListAdapter {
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
    /**
     * 子项列表
     */
    private ArrayList<ArrayList<ANObjectItem>> childItems;

    private OnChildClickListener itemClickListener;

    /**
     * Keeps the caller's lists as they are. The two lists must have matching length and order,
     * because the group position indexes both, and a null list makes the count methods throw.
     */
    public void setData(ArrayList<String> items, ArrayList<ArrayList<ANObjectItem>> childItems) {
        this.childItems = childItems;
        this.groupNames = items;
    }

    public ArrayList<ArrayList<ANObjectItem>> getChildData() {
        return childItems;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public EntryDocAdapter(Context context) {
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
        // If childItems has fewer entries than groupNames, this throws IndexOutOfBoundsException.
        return childItems.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childItems.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id depends only on the position within the group, so rows at the same position in
        // different groups share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View contentView, ViewGroup parent) {
        EntryGroupViewHolder holder = null;
        // A recycled view without a holder tag is treated as new and inflated again.
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(context, R.layout.item_clouddisk_root_listview, null);
            holder = new EntryGroupViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (EntryGroupViewHolder) contentView.getTag();
        }

        // These keyed tags are rewritten on every bind, not only on inflation, because a recycled
        // view can move to a different position.
        contentView.setTag(R.id.tv_name, groupPosition);    //传递正确的item变量
        contentView.setTag(R.id.iv_icon, -1);               //组项没有子项位置，标记为-1
        bindView(holder, groupPosition, -1);

        holder.iconView.setImageResource(isExpanded ? R.drawable.icon_entry_expand : R.drawable.icon_entry_default);

        return contentView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View contentView, ViewGroup parent) {
        final EntryChildViewHolder holder;
        if (contentView == null || contentView.getTag() == null) {
            contentView = View.inflate(context, R.layout.item_filelist_listview, null);
            holder = new EntryChildViewHolder(contentView);
            contentView.setTag(holder);
        } else {
            holder = (EntryChildViewHolder) contentView.getTag();
        }

        contentView.setTag(R.id.tv_name, groupPosition);        //传递正确的item变量
        contentView.setTag(R.id.iv_icon, childPosition);        //传递正确的iconChildPosition
        bindView(holder, groupPosition, childPosition);

        // The arrow is disabled in edit mode so taps there do not open the item while the user is
        // selecting.
        holder.rightArrowArea.setEnabled(!editMode);
        holder.rightArrowArea.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // The listener gets -1 and the item looked up at tap time. itemClickListener must
                // be set before rows are tapped, or this throws NullPointerException.
                itemClickListener.onChildClick(-1, (ANObjectItem) getChild(groupPosition, childPosition));
            }
        });

        // This runs for the first row of every group, but guideAnchor is taken only from the first
        // such view bound and is never replaced afterwards. showGuide itself decides whether to
        // show anything.
        if (childPosition == 0) {
            if (null == guideAnchor)
                guideAnchor = holder.rightArrowArea;// 设置锚点
            if (!PrefsUtil.isDocGuideShown(context)) {//文档tab没有引导过
                showGuide();
            }
        }
        return contentView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        this.itemClickListener = listener;
    }

    private void bindView(Object holder, int groupPosition, int childPosition) {
        if (childPosition == -1) {
            EntryGroupViewHolder groupHolder = (EntryGroupViewHolder) holder;
            groupHolder.nameView.setText(groupNames.get(groupPosition));
        } else {
            final EntryChildViewHolder holder_child = (EntryChildViewHolder) holder;
            ANObjectItem item = childItems.get(groupPosition).get(childPosition);
            holder_child.collectView.setVisibility(item.collected ? View.VISIBLE : View.GONE);
            // Line breaks are removed so a name stays on one line; for example "a\r\nb" is shown
            // as "ab".
            holder_child.nameView.setText(item.docname.replaceAll("(\r\n|\r|\n|\n\r)", ""));
            holder_child.contentLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder_child.downloadedView.setVisibility(View.GONE);
            // A zero in item.modified blanks the time and hides its layout. Otherwise mModified is
            // divided by 1000 because Date takes milliseconds; for example 1500000000000000
            // becomes 1500000000000 ms.
            holder_child.timeView.setText(item.modified == 0 ? "" : DateUtils.formatDate(new Date(item.mModified / 1000)));
            holder_child.sizeView.setText("");
            holder_child.timeSizeLayout.setVisibility(item.modified == 0 ? View.GONE : View.VISIBLE);
            // 多选
            holder_child.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
            // The box is visible exactly when editMode is true. Hiding it parks it at translationX
            // -20, so the next show slides it from -20 to 0; binds while it is already visible
            // animate from 0 to 0, which shows no movement.
            if (holder_child.selectBox.getVisibility() == View.VISIBLE) {
                animateVisibility(true, holder_child.selectBox);
            } else {
                animateVisibility(false, holder_child.selectBox);
            }
            holder_child.selectBox.setChecked(item.isChooseState);
            // The listener only plays the scale effect and does not write the new state back to
            // item.isChooseState.
            holder_child.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                @Instrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    VdsAgent.onCheckedChanged(this, buttonView, isChecked);
                    playScaleAnimation(holder_child.selectBox);
                }
            });
            // Top-level entries get an icon chosen by doctype, and a doctype not listed leaves the
            // icon as it was. A null doctype makes the switch throw NullPointerException.
            if ("root".equals(item.mParentPath)) {
                switch (item.doctype) {
                    case "userdoc":
                        holder_child.iconView.setImageResource(R.drawable.icon_grwd);
                        break;
                    case "groupdoc":
                        holder_child.iconView.setImageResource(R.drawable.icon_qzwd);
                        break;
                    case "sharedoc":
                        holder_child.iconView.setImageResource(R.drawable.icon_grwd);
                        break;
                    case "customdoc":
                        holder_child.iconView.setImageResource(R.drawable.icon_wdk);
                        break;
                    case "archivedoc":
                        holder_child.iconView.setImageResource(R.drawable.icon_gdk);
                        break;
                }
            } else {
                holder_child.iconView.setImageResource(R.drawable.directory_normal);
            }
        }
    }

    static class EntryChildViewHolder {
        // 基本控件
        public LinearLayout contentLayout;
        public ImageView iconView;
        public ImageView downloadedView;
        public ASTextView nameView;
        public RelativeLayout timeSizeLayout;
        public ASTextView timeView;
        public ASTextView sizeView;
        public ImageView rightArrow;
        public ImageView collectView;

        public CheckBox selectBox;
        public View rightArrowArea;


        public EntryChildViewHolder(View view) {
            contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            downloadedView = (ImageView) view.findViewById(R.id.iv_downloaded);
            nameView = (ASTextView) view.findViewById(R.id.tv_file_name);
            timeSizeLayout = (RelativeLayout) view.findViewById(R.id.rl_time_size);
            timeView = (ASTextView) view.findViewById(R.id.tv_file_time);
            sizeView = (ASTextView) view.findViewById(R.id.tv_file_size);
            rightArrow = (ImageView) view.findViewById(R.id.iv_right_arrow);
            selectBox = (CheckBox) view.findViewById(R.id.cb_select);
            rightArrowArea = view.findViewById(R.id.fl_right_arrow);
            collectView = (ImageView) view.findViewById(R.id.iv_file_collect);
        }
    }

    static class EntryGroupViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public EntryGroupViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_item_icon);
            nameView = (TextView) view.findViewById(R.id.tv_item_name);
        }
    }

    public interface OnChildClickListener {
        void onChildClick(int childPosition, ANObjectItem doc);
    }

    //带位移动画的显隐
    private void animateVisibility(final boolean isShow, final View view) {
        if (isShow) {
            view.setVisibility(View.VISIBLE);
            // The slide runs for 250 ms from the current offset to 0.
            ObjectAnimator translation = ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0);
            translation.setDuration(250);
            translation.start();
            view.setTranslationX(0);
        } else {
            view.setVisibility(View.GONE);
            view.setTranslationX(-20); //隐藏时设回初始偏移，供下次显示时做位移动画
        }
    }

    private void playScaleAnimation(View view) {
        // The scale starts at half size, overshoots to 1.3 and settles at 1.0. The same 14 steps
        // are applied to both axes over 150 ms.
        float[] ratios = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 1.0f, 1.1f, 1.2f, 1.3f, 1.25f, 1.2f, 1.15f, 1.1f, 1.0f};

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(view, "scaleX", ratios),
                ObjectAnimator.ofFloat(view, "scaleY", ratios)
        );
        set.setDuration(150);
        set.start();
    }

    /**
     * Holds the guide that is actually shown, so the click callback can hide it; it stays null
     * until a guide is shown.
     */
    GuideView guideView;
    View guideAnchor = null;// 锚点

    /**
     * Builds a guide on every call but shows it only when the stored step is 3 and an anchor
     * exists, then raises the step to 4 so later calls show nothing. Tapping the guide hides it,
     * disables guides through PrefsUtil, and asks the activity for its next guide. For that
     * callback the context must be both a BaseActivity and a MainActivity.
     */
    public void showGuide() {
        GuideView newGuide = new GuideView(context);

        ImageView guideImg = new ImageView(context);
        guideImg.setImageResource(R.drawable.new_guide_operate);
        guideImg.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        ImageView buttomView = new ImageView(context);
        buttomView.setImageResource(R.drawable.coorperation_btn_bg);
        buttomView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        buttomView.setAlpha(0f);

        newGuide = GuideView.Builder.newInstance(context)
                .setTargetView(guideAnchor)
                .setCustomGuideView(guideImg)
                .setBottomView(buttomView)
                .setOffset(380, 100)
                .setDirection(GuideView.Direction.LEFT_TOP)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setRadius(50)
                .setShowOnce(false)
                .setBgColor(context.getResources().getColor(R.color.bg_shadow))
                .setOnClickCallback(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        // guideView is assigned before show(), so it is set by the time this
                        // callback can run.
                        guideView.hide();
                        PrefsUtil.setGuideEnabled(context, false);
                        ((BaseActivity) context).showInnerLinkDialogIfNeeded();
                        ((MainActivity) context).getCurrentPage().showNextGuide();
                    }
                })
                .build();

        int guideStep = PrefsUtil.getGuideStep(context);
        if (guideStep == 3 && null != guideAnchor) {
            guideView = newGuide;
            guideView.show();
            PrefsUtil.setGuideStep(context, ++guideStep);
        }
    }
}
