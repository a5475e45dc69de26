/*
 * Puts an inflated navigation layout inside this horizontal container and passes taps on its
 * single "more" text view to an optional listener. The host turns that control on or off with
 * setMoreOperateEnable, which also recolors it.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;

public class OperationNavigation extends LinearLayout implements View.OnClickListener {

    /**
     * Kept so initView, which every constructor calls right after super, can inflate the layout
     * with it.
     */
    private Context context;
    private ASTextView tv_file_multioperate_more;
    private OperationNavigationClickListener operationNavigationClickListener;

    public OperationNavigation(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public OperationNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OperationNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Inflates with this view as the root, so the layout's children are attached directly;
     * setMoreOperateEnable depends on tv_file_multioperate_more being assigned here first.
     */
    private void initView() {
        View view = View.inflate(context, R.layout.custom_operation_navigation, this);
        tv_file_multioperate_more = view.findViewById(R.id.tv_file_multi_operate_more);
        tv_file_multioperate_more.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" view registers this class as its click listener; with no listener set,
        // the tap is ignored.
        switch (v.getId()) {
            case R.id.tv_file_multi_operate_more: {
                if (operationNavigationClickListener != null) {
                    operationNavigationClickListener.onFileMultiOperateClick();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 设置可用样式
     *
     * @param isEnable 是否可用
     */
    public void setMoreOperateEnable(boolean isEnable) {
        // A disabled view does not perform clicks from touches, so onClick stops firing as well as
        // the color changing.
        tv_file_multioperate_more.setEnabled(isEnable);
        // Enabled shows the blue color resource, and disabled shows the gray one.
        tv_file_multioperate_more.setTextColor(isEnable ? ValuesUtil.getColor(R.color.blue_0283F0) : ValuesUtil.getColor(R.color.gray_999999));
    }

    /**
     * Passing null stops forwarding; a later call replaces the earlier listener.
     */
    public void setOperationNavigationClickListener(OperationNavigationClickListener operationNavigationClickListener) {
        this.operationNavigationClickListener = operationNavigationClickListener;
    }


    /**
     * The host implements this to react to the "more" control.
     */
    public interface OperationNavigationClickListener {
        void onFileMultiOperateClick();
    }
}
