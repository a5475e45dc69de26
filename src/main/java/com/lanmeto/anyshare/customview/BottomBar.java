/*
 * A four-tab bottom bar (positions 0 to 3) that tints the selected tab, reports taps to a
 * BottomBarClickListener and posts an EventBus action after each tap. It also shows a red dot on
 * tab 2 and a count badge on the settings area. It runs a four-step onboarding guide: each
 * showGuideViewN reads a step counter persisted through SharedPreference. If the counter equals
 * its step, the method shows its overlay and advances the counter; otherwise it falls straight
 * through to the next step. Clicking an overlay dismisses it and starts the next step, and the
 * last step ends by calling into the hosting MainActivity, so the context must be one.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.BadgeView;
import com.lanmeto.libcommon.widget.GuideView;
import com.lanmeto.modulebase.message.Messages;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * 底部tab bar
 */

public class BottomBar extends LinearLayout implements View.OnClickListener{

    /**
     * This is the anchor view for guide step 1. It is made visible only while that step's overlay
     * is shown and hidden again when the overlay is clicked.
     */
    public ImageView iv_common_guide;
    private Context context;
    private RelativeLayout rl_file;
    private RelativeLayout rl_common;
    private RelativeLayout rl_transport;
    private RelativeLayout rl_setting;
    private RelativeLayout rl_setting_message;
    private ImageView iv_file;
    private ImageView iv_common;
    private ImageView iv_transport;
    private ImageView iv_setting;
    private ImageView iv_transport_red_point;
    private ASTextView tv_file;
    private ASTextView tv_common;
    private ASTextView tv_transport;
    private ASTextView tv_setting;
    private BottomBarClickListener bottomBarClickListener;
    /**
     * This is the anchor view for guide step 4, shown and hidden the same way as the step 1
     * anchor.
     */
    public ImageView iv_help_guide;
    /**
     * Holds the overlay built by the most recent showGuideViewN call. Each step replaces it, and
     * hideGuideView and the click handlers dismiss whatever it holds at that moment.
     */
    GuideView guideView;
    /**
     * Attached once to rl_setting_message in initView. showRedMessage only changes its text, style
     * and visibility.
     */
    private BadgeView badgeView;
    /**
     * Set by showRedPoint and cleared by hideRedPointWhenClearAll. It is kept so that
     * setBottombarStatus can bring the red dot back when the user leaves tab 2.
     */
    private boolean isAddTransport = false;
    /**
     * The last position passed to setBottombarStatus. It starts at 0 even though no tab is styled
     * until setBottombarStatus is first called.
     */
    private int currentPosition;


    /**
     * Each constructor stores the context before initView, because initView inflates the layout
     * and builds the badge with it.
     */
    public BottomBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // With this bar as the root, the layout is attached to the bar and the bar itself is
        // returned. The lookups below therefore search the bar's own children.
        View view = inflate(context, R.layout.custom_bottombar, this);

        rl_file = (RelativeLayout) view.findViewById(R.id.rl_file);
        iv_file = (ImageView) view.findViewById(R.id.iv_file);
        tv_file = (ASTextView) view.findViewById(R.id.tv_file);
        rl_common = (RelativeLayout) view.findViewById(R.id.rl_common);
        iv_common = (ImageView) view.findViewById(R.id.iv_common);
        iv_common_guide = (ImageView) view.findViewById(R.id.iv_common_guide);
        tv_common = (ASTextView) view.findViewById(R.id.tv_common);
        rl_transport = (RelativeLayout) view.findViewById(R.id.rl_transport);
        iv_transport = (ImageView) view.findViewById(R.id.iv_transport);
        tv_transport = (ASTextView) view.findViewById(R.id.tv_transport);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        rl_setting_message = (RelativeLayout) view.findViewById(R.id.rl_setting_message);
        iv_setting = (ImageView) view.findViewById(R.id.iv_setting);
        tv_setting = (ASTextView) view.findViewById(R.id.tv_setting);
        iv_help_guide = view.findViewById(R.id.iv_help_guide);
        iv_transport_red_point = view.findViewById(R.id.iv_transport_red_point);

        // Only the four tab containers take clicks. onClick maps their ids to positions 0 to 3.
        rl_file.setOnClickListener(this);
        rl_common.setOnClickListener(this);
        rl_transport.setOnClickListener(this);
        rl_setting.setOnClickListener(this);

        badgeView = new BadgeView(context, rl_setting_message);
    }

    @Override
    public void onClick(View view) {
        // In each case the listener is told the new position first and the bar restyles
        // afterwards. So a listener reading currentPosition still sees the previous tab.
        switch (view.getId()) {
            case R.id.rl_file:
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onClick(0);
                }
                setBottombarStatus(0);
                break;
            case R.id.rl_common:
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onClick(1);
                }
                setBottombarStatus(1);
                break;
            case R.id.rl_transport:
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onClick(2);
                }
                setBottombarStatus(2);
                break;
            case R.id.rl_setting:
                if (bottomBarClickListener != null) {
                    bottomBarClickListener.onClick(3);
                }
                setBottombarStatus(3);
                break;
        }

        // Posted after every tab tap, including a repeat tap on the tab that is already selected.
        EventBus.getDefault().post(new Messages.ActionParams(101));
    }

    /**
     * 获取当前系统语言
     */
    private String getLanguage() {
        // Builds a lower-case language-country tag: zh with CN gives "zh-cn". The guide steps
        // match only "zh-cn" and "zh-tw", so any other tag, such as "zh-" for a locale with no
        // country, gets the English images.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringBuilder sb = new StringBuilder();
        sb.append(language).append("-").append(country);
        return sb.toString().toLowerCase();
    }

    public void setBottomBarClickListener(BottomBarClickListener bottomBarClickListener) {
        this.bottomBarClickListener = bottomBarClickListener;
    }

    /**
     * Restyles all four tabs on every call. Each icon keeps its clicked drawable and only the
     * tints differ: icon_color and app_color for the selected tab, black_585756 for the rest. A
     * position outside 0 to 3 is still stored but leaves every tab looking unselected.
     */
    public void setBottombarStatus(int position) {
        currentPosition = position;
        iv_file.setImageResource(R.drawable.file_clicked);
        iv_file.setColorFilter(position == 0 ? ValuesUtil.getColor(R.color.icon_color) : ValuesUtil.getColor(R.color.black_585756));
        tv_file.setTextColor(position == 0 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_585756));
        iv_common.setImageResource(R.drawable.common_clicked);
        iv_common.setColorFilter(position == 1 ? ValuesUtil.getColor(R.color.icon_color) : ValuesUtil.getColor(R.color.black_585756));
        tv_common.setTextColor(position == 1 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_585756));
        iv_transport.setImageResource(R.drawable.transport_clicked);
        iv_transport.setColorFilter(position == 2 ? ValuesUtil.getColor(R.color.icon_color) : ValuesUtil.getColor(R.color.black_585756));
        tv_transport.setTextColor(position == 2 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_585756));
        // The dot shows only when a transport was added and tab 2 is not selected. Selecting tab 2
        // hides it without clearing isAddTransport, so switching away shows it again.
        iv_transport_red_point.setVisibility((isAddTransport && position != 2) ? View.VISIBLE : View.GONE);
        iv_setting.setImageResource(R.drawable.setting_clicked);
        iv_setting.setColorFilter(position == 3 ? ValuesUtil.getColor(R.color.icon_color) : ValuesUtil.getColor(R.color.black_585756));
        tv_setting.setTextColor(position == 3 ? ValuesUtil.getColor(R.color.app_color) : ValuesUtil.getColor(R.color.black_585756));
    }

    /**
     * 新手引导步骤1：指向常用文档
     * @param pullTarget 下拉指引imageview
     * @param multipleTarget 多选指引rl
     */
    public void showGuideView1(final ImageView pullTarget, final View multipleTarget){

        guideView = new GuideView(context);
        ImageView iv_text = new ImageView(context);
        // The caption image is chosen by locale: simplified Chinese, traditional Chinese, or
        // English for everything else.
        if (getLanguage().equals("zh-cn")) iv_text.setImageResource(R.drawable.new_guide_common);
        else if (getLanguage().equals("zh-tw")) iv_text.setImageResource(R.drawable.new_guide_common_ft);
        else iv_text.setImageResource(R.drawable.new_guide_common_en);
        iv_text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The custom guide view is this image at alpha 0, so it takes up space without being
        // drawn.
        ImageView iv_target = new ImageView(context);
        iv_target.setImageResource(R.drawable.coorperation_btn_bg);
        iv_target.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iv_target.setAlpha(0.0F);

        // The step 1 overlay targets iv_common_guide with a circular cut-out of radius 50. Offset
        // and direction are tuned for each step.
        guideView = new GuideView.Builder(context)
                .targetView(iv_common_guide)
                .textGuideView(iv_text)
                .customGuideView(iv_target)
                .offset(100, 360)
                .direction(GuideView.Direction.TOP)
                .shape(GuideView.MyShape.CIRCULAR)   // 设置透明区域的形状
                .radius(50)
                .contain(false)
                .backgroundColor(getResources().getColor(R.color.bg_shadow))
                .clickListener(new GuideView.OnGuideViewClickListener() {
                    @Override
                    public void onClickedGuideView() {
                        // Hides the anchor again, then continues to step 2 with the same targets
                        // the caller passed in.
                        guideView.dismiss();
                        iv_common_guide.setVisibility(View.INVISIBLE);
                        showGuideView2(pullTarget,multipleTarget);
                    }
                })
                .build();

        // A counter of 0 means no step has been shown yet. The counter is advanced as soon as the
        // overlay appears, not when it is clicked. For example, with counter 2, steps 1 and 2 skip
        // and step 3 shows and stores 3.
        int index = SharedPreference.getGuideUi();
        if (index == 0) {
            // The anchor is made visible just before the overlay that points at it is shown.
            iv_common_guide.setVisibility(View.VISIBLE);
            guideView.show();
            index++;
            SharedPreference.setGuideUi(index);
        } else {
            showGuideView2(pullTarget,multipleTarget);
        }
    }

    /**
     * 新手引导步骤2：指向下拉刷新按钮
     * @param pullTarget 下拉指引imageview
     * @param multipleTarget 多选指引rl
     */
    public void showGuideView2(final ImageView pullTarget, final View multipleTarget){

            guideView = new GuideView(context);
            ImageView iv_text = new ImageView(context);
            if (getLanguage().equals("zh-cn")) iv_text.setImageResource(R.drawable.new_guide_pull);
            else if (getLanguage().equals("zh-tw")) iv_text.setImageResource(R.drawable.new_guide_pull_ft);
            else iv_text.setImageResource(R.drawable.new_guide_pull_en);
            iv_text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView iv_target = new ImageView(context);
            iv_target.setImageResource(R.drawable.coorperation_btn_bg);
            iv_target.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            iv_target.setAlpha(0.0F);

            guideView = new GuideView.Builder(context)
                    .targetView(pullTarget)
                    .textGuideView(iv_text)
                    .customGuideView(iv_target)
                    .offset(150, 30)
                    .direction(GuideView.Direction.BOTTOM)
                    .shape(GuideView.MyShape.CIRCULAR)   // 设置透明区域的形状
                    .radius(50)
                    .contain(false)
                    .backgroundColor(getResources().getColor(R.color.bg_shadow))
                    .clickListener(new GuideView.OnGuideViewClickListener() {
                        @Override
                        public void onClickedGuideView() {
                            guideView.dismiss();
                            showGuideView3(multipleTarget);
                        }
                    })
                    .build();

            // This step shows only when the counter is exactly 1. Any other value falls through to
            // step 3, including 0 when this method is called directly.
            int index = SharedPreference.getGuideUi();
            if (index == 1) {
                guideView.show();
                index++;
                SharedPreference.setGuideUi(index);
            } else {
                showGuideView3(multipleTarget);
            }
        }

    /**
     * 新手引导步骤3：指向多选按钮
     * @param multipleTarget 多选指引rl
     */
    public void showGuideView3(final View multipleTarget){

            guideView = new GuideView(context);
            ImageView iv_text = new ImageView(context);
            if (getLanguage().equals("zh-cn")) iv_text.setImageResource(R.drawable.new_guide_multiple);
            else if (getLanguage().equals("zh-tw")) iv_text.setImageResource(R.drawable.new_guide_multiple_ft);
            else iv_text.setImageResource(R.drawable.new_guide_multiple_en);
            iv_text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView iv_target = new ImageView(context);
            iv_target.setImageResource(R.drawable.coorperation_btn_bg);
            iv_target.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            iv_target.setAlpha(0.0F);

            guideView = new GuideView.Builder(context)
                    .targetView(multipleTarget)
                    .textGuideView(iv_text)
                    .customGuideView(iv_target)
                    .offset(400, -20)
                    .direction(GuideView.Direction.LEFT_BOTTOM)
                    .shape(GuideView.MyShape.CIRCULAR)   // 设置透明区域的形状
                    .radius(50)
                    .contain(false)
                    .backgroundColor(getResources().getColor(R.color.bg_shadow))
                    .clickListener(new GuideView.OnGuideViewClickListener() {
                        @Override
                        public void onClickedGuideView() {
                            guideView.dismiss();
                            showGuideView4();
                        }
                    })
                    .build();

            // A counter of 2 shows this step; any other value goes straight to step 4.
            int index = SharedPreference.getGuideUi();
            if (index == 2) {
                guideView.show();
                index++;
                SharedPreference.setGuideUi(index);
            } else {
                showGuideView4();
            }
        }

    /**
     * 新手引导步骤4：指向帮助与反馈
     */
    public void showGuideView4(){
        guideView = new GuideView(context);
        ImageView iv_text = new ImageView(context);
        if (getLanguage().equals("zh-cn")) iv_text.setImageResource(R.drawable.new_guide_help);
        else if (getLanguage().equals("zh-tw")) iv_text.setImageResource(R.drawable.new_guide_help_ft);
        else iv_text.setImageResource(R.drawable.new_guide_help_en);
        iv_text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView iv_target = new ImageView(context);
        iv_target.setImageResource(R.drawable.coorperation_btn_bg);
        iv_target.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        iv_target.setAlpha(0.0F);

        guideView = new GuideView.Builder(context)
                .targetView(iv_help_guide)
                .textGuideView(iv_text)
                .customGuideView(iv_target)
                .offset(480, 300)
                .direction(GuideView.Direction.LEFT_TOP)
                .shape(GuideView.MyShape.CIRCULAR)   // 设置透明区域的形状
                .radius(50)
                .contain(false)
                .backgroundColor(getResources().getColor(R.color.bg_shadow))
                .clickListener(new GuideView.OnGuideViewClickListener() {
                    @Override
                    public void onClickedGuideView() {
                        guideView.dismiss();
                        // Clicking the last overlay ends the guide. It hides the anchor, clears
                        // the persisted guide-shown flag, posts EmptyHolder, and then has the
                        // activity's file fragment handle its upload intent and refresh its data.
                        iv_help_guide.setVisibility(INVISIBLE);
                        SharedPreference.setGuideUiIsShow(false);
                        EventBus.getDefault().post(new Messages.EmptyHolder());  //新手引导已消除
                        ((MainActivity)context).getFileFragment().handleUploadIntent();
                        ((MainActivity)context).getFileFragment().refreshData();
                    }
                })
                .build();

        // A counter of 3 shows the last step and stores 4. Any other value, such as 4 on a later
        // run after the whole chain has been seen, only posts EmptyHolder. That path leaves the
        // guide-shown flag and the file fragment untouched.
        int index = SharedPreference.getGuideUi();
        if (index == 3) {
            iv_help_guide.setVisibility(VISIBLE);
            guideView.show();
            index++;
            SharedPreference.setGuideUi(index);
        } else {
            EventBus.getDefault().post(new Messages.EmptyHolder());  //新手引导已消除
        }
    }

    /**
     * Requires an earlier showGuideViewN call, because guideView is null until one has run.
     */
    public void hideGuideView() {
        guideView.dismiss();
    }

    /**
     * Records that a transport was added. The dot appears now unless tab 2 is current, in which
     * case setBottombarStatus shows it once the user leaves that tab.
     */
    public void showRedPoint() {
        isAddTransport = true;
        iv_transport_red_point.setVisibility(currentPosition == 2 ? GONE :VISIBLE);
    }

    /**
     * Clearing the flag keeps later calls to setBottombarStatus from bringing the dot back.
     */
    public void hideRedPointWhenClearAll() {
        isAddTransport = false;
        iv_transport_red_point.setVisibility(GONE);
    }

    /**
     * A count above 99 shows "99+" and a count from 1 to 99 shows the number; zero or less hides
     * the badge. For example, 150 shows "99+" and 7 shows "7". The style is reapplied on every
     * positive call.
     */
    public void showRedMessage(int count) {
        if (count > 0) {
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText("" + count);
            }
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            badgeView.setTextColor(Color.WHITE);
            badgeView.setBadgePosition(1);
            badgeView.setAlpha(1.0f);
            badgeView.setBadgeMargin(0, 0);
            badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.icon_color));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Receives the tab position, 0 to 3, before the bar restyles itself.
     */
    public interface BottomBarClickListener {
        void onClick(int position);
    }

}
