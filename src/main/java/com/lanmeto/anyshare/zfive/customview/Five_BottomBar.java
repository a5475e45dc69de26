/*
 * Builds a four-tab bottom navigation bar from an inflated layout and tracks the selected tab as
 * an index: 0 file, 1 common, 2 transport, 3 setting. A tap first notifies the registered
 * OnBottomBarClickListener with that index and then recolors every tab through setBottombarStatus,
 * so the listener still sees the previous selection in status. The transport red point is kept as
 * a flag separate from its visibility: it stays hidden while transport is selected and reappears
 * on leaving it if the flag is still set. A badge on the setting-message container shows the count
 * passed to setBadgeCount.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.global.TaskEvents;
import com.lanmeto.libcommon.zfive.util.Five_BadgeView;

import org.greenrobot.eventbus.EventBus;

public class Five_BottomBar extends LinearLayout implements View.OnClickListener {
    private RelativeLayout fileTab;
    private RelativeLayout commonTab;
    private RelativeLayout transportTab;
    private RelativeLayout settingTab;
    private RelativeLayout settingMessageTab;

    private ImageView fileIcon;
    private Five_ASTextView fileText;

    private ImageView commonIcon;
    private Five_ASTextView commonText;
    private Five_BadgeView badgeView;

    private ImageView transportIcon;
    private Five_ASTextView transportText;
    private ImageView transportRedPoint;

    private ImageView settingIcon;
    private Five_ASTextView settingText;

    private Five_BottomBar.OnBottomBarClickListener clickListener;

    /**
     * Stays 0 until setBottombarStatus is first called, so the red-point checks treat the file tab
     * as selected even before any tab is drawn as selected.
     */
    private int status;//选中的tab，共四个。
    private Context context;
    /**
     * Remembers whether the transport red point is wanted, so setBottombarStatus can bring it back
     * after transport is left; the view's visibility cannot carry this because it is GONE while
     * transport is selected.
     */
    private boolean redPointVisible=false;

    public Five_BottomBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public Five_BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public Five_BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates with this bar as root, so the tabs become its children, then looks up every tab,
     * icon and label by id; each constructor calls it because every other method uses these
     * fields.
     */
    private void initViews() {
        View view = inflate(context, R.layout.zfive_custom_bottombar, this);
        fileTab = (RelativeLayout) view.findViewById(R.id.rl_file);
        fileIcon = (ImageView) view.findViewById(R.id.iv_file);
        fileText = (Five_ASTextView) view.findViewById(R.id.tv_file);
        commonTab = (RelativeLayout) view.findViewById(R.id.rl_common);
        commonIcon = (ImageView) view.findViewById(R.id.iv_common);
        commonText = (Five_ASTextView) view.findViewById(R.id.tv_common);
        transportTab = (RelativeLayout) view.findViewById(R.id.rl_transport);
        transportIcon = (ImageView) view.findViewById(R.id.iv_transport);
        transportText = (Five_ASTextView) view.findViewById(R.id.tv_transport);
        settingTab = (RelativeLayout) view.findViewById(R.id.rl_setting);
        settingMessageTab = (RelativeLayout) view.findViewById(R.id.rl_setting_message);
        settingIcon = (ImageView) view.findViewById(R.id.iv_setting);
        settingText = (Five_ASTextView) view.findViewById(R.id.tv_setting);
        transportRedPoint = (ImageView) view.findViewById(R.id.iv_transport_red_point);

        fileTab.setOnClickListener(this);
        commonTab.setOnClickListener(this);
        transportTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
        // The badge is tied to the setting-message container here but is only styled and shown in
        // setBadgeCount.
        badgeView = new Five_BadgeView(context, settingMessageTab);
    }

    /**
     * Clears the flag only while transport is selected; on any other tab the call does nothing, so
     * a pending red point survives.
     */
    public void hideRedPointIfTransport() {
        if (status == 2) {
            redPointVisible = false;
            transportRedPoint.setVisibility(View.GONE);
        }
    }

    public void hideRedPoint(){
        redPointVisible = false;
        transportRedPoint.setVisibility(View.GONE);

    }

    /**
     * Sets the flag even while transport is selected; the point then stays hidden until
     * setBottombarStatus moves elsewhere. Example: at status 2, showRedPoint() keeps it GONE, then
     * setBottombarStatus(0) makes it VISIBLE.
     */
    public void showRedPoint() {
        redPointVisible = true;
        transportRedPoint.setVisibility(status == 2 ? View.GONE : View.VISIBLE);
    }

    /**
     * Taps on ids other than the four tabs fall through with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_file:
                if (clickListener != null) {
                    clickListener.onClick(0);
                }
                setBottombarStatus(0);
                break;
            case R.id.rl_common:
                if (clickListener != null) {
                    clickListener.onClick(1);
                }
                setBottombarStatus(1);
                break;
            case R.id.rl_transport:
                if (clickListener != null) {
                    clickListener.onClick(2);
                }
                setBottombarStatus(2);
                // Selecting transport also posts HIDE_TRANSPORT_DOT_ON_TAB on the default EventBus,
                // after the bar has redrawn.
                EventBus.getDefault().post(new TaskEvents.TaskStateEvent(TaskEvents.TaskStateEvent.HIDE_TRANSPORT_DOT_ON_TAB));
                break;
            case R.id.rl_setting:
                if (clickListener != null) {
                    clickListener.onClick(3);
                }
                setBottombarStatus(3);
                break;
        }

    }

    public void setBottomBarClickListener(Five_BottomBar.OnBottomBarClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Redraws all four tabs from scratch: each icon gets its drawable, then a tint and label color
     * chosen by whether its index equals status. A status outside 0 to 3 leaves every tab grey.
     * The red point shows only when its flag is set and transport is not selected.
     */
    public void setBottombarStatus(int status) {
        this.status = status;
        Resources resources = context.getResources();
        fileIcon.setImageResource(R.drawable.file_clicked);
        fileIcon.setColorFilter(status == 0 ? resources.getColor(R.color.icon_color) : resources.getColor(R.color.black_585756));
        fileText.setTextColor(status == 0 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));
        commonIcon.setImageResource(R.drawable.common_clicked);
        commonIcon.setColorFilter(status == 1 ? resources.getColor(R.color.icon_color) : resources.getColor(R.color.black_585756));
        commonText.setTextColor(status == 1 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));
        transportIcon.setImageResource(R.drawable.transport_clicked);
        transportIcon.setColorFilter(status == 2 ? resources.getColor(R.color.icon_color) : resources.getColor(R.color.black_585756));
        transportText.setTextColor(status == 2 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));
        transportRedPoint.setVisibility((redPointVisible && status != 2) ? View.VISIBLE : View.GONE);
        settingIcon.setImageResource(R.drawable.setting_clicked);
        settingIcon.setColorFilter(status == 3 ? resources.getColor(R.color.icon_color) : resources.getColor(R.color.black_585756));
        settingText.setTextColor(status == 3 ? resources.getColor(R.color.app_color) : resources.getColor(R.color.black_585756));

    }

    /**
     * A positive count shows the badge, capped at "99+" above 99 (150 shows "99+", 42 shows "42"),
     * restyled on each call before show(); zero or a negative count hides it.
     */
    public void setBadgeCount(Context context, int count) {
        if (count > 0) {
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(""+count);
            }
            badgeView.setTextSize(12);
            badgeView.setTextColor(0xffffffff);
            badgeView.setBadgePosition(1);
            badgeView.setAlpha(1);
            badgeView.setBadgeMargin(0, 0);
            badgeView.setBadgeBackgroundColor(this.getResources().getColor(R.color.icon_color));
            badgeView.show();
        } else {
            badgeView.hide();
        }
    }

    /**
     * Receives the tapped tab index, 0 to 3, before the bar changes its own selection.
     */
    public interface OnBottomBarClickListener {
        void onClick(int index);
    }
}
