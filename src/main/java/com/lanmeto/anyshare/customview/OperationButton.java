/*
 * Shows a bottom bar with a create button and a move button, inflated directly into this
 * LinearLayout. Clicks on both buttons go through one debounce window and reach the listener as 0
 * for create or 1 for move. setCopyOrCut relabels the move button for one of four modes. The
 * enable setters switch each button on or off.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.widget.ASTextView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * 文件列表下部按钮
 */
public class OperationButton extends LinearLayout implements View.OnClickListener{

    /**
     * Debounce window in milliseconds, compared with the time of the last accepted click.
     */
    public static final int MIN_CLICK_DELAY_TIME = 500;
    private Context context;
    private ASTextView tv_create,tv_move;
    private OperationButtonClickListener operationButtonClickListener;
    /**
     * Both buttons share this timestamp, so a move tap within 500 ms of a create tap is dropped
     * too. It starts at 0, so the first click always passes.
     */
    private long lastClickTime = 0;

    public OperationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public OperationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public OperationButton(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public void setOperationNavigationClickListener(OperationButtonClickListener listener){
        this.operationButtonClickListener = listener;
    }

    private void initView() {
       // Inflating with this as the root attaches the layout's views as children of this bar.
       View view = inflate(context, R.layout.custom_operation_button,this);
        //事件处理
       tv_create = (ASTextView) view.findViewById(R.id.tv_create);
       tv_move = (ASTextView) view.findViewById(R.id.tv_move);
        tv_create.setOnClickListener(this);
        tv_move.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        //防抖动，防止点击间隔太快，重复点击，造成多次请求
        long curClickTime = System.currentTimeMillis();
        // Example: after a click accepted at t=1000, a click at 1500 gives 500 ≤ 500 and is
        // dropped, while one at 1501 passes. Dropped clicks do not move the timestamp, so the
        // window is always measured from the last accepted click.
        if ((curClickTime - lastClickTime) <= MIN_CLICK_DELAY_TIME) // 过滤掉0.5秒内的连续点击
            return;
        // The timestamp is updated before the listener check, so a click still uses up the window
        // even when no listener is set.
        lastClickTime = curClickTime;
        switch(view.getId()){
            case R.id.tv_create://create
                if(operationButtonClickListener != null)
                    operationButtonClickListener.onClick(0);
                break;
            case R.id.tv_move://move
                if(operationButtonClickListener != null)
                    operationButtonClickListener.onClick(1);
                break;
        }
    }
    /**
     * Type 0 sets the copy label, 1 the move label, 2 the download-location select label and 3 the
     * upload confirm label. Any other value leaves the text unchanged.
     */
    public void setCopyOrCut(int type) {
        if (type == 0){
            tv_move.setText(getResources().getString(R.string.destparent_copy_file));
        }
        if (type == 1){
            tv_move.setText(getResources().getString(R.string.destparent_move_file));
        }
        if (type == 2){
            tv_move.setText(getResources().getString(R.string.download_place_set_select));
        }
        if (type == 3){
            tv_move.setText(getResources().getString(R.string.share_upload_select_ok));
        }
    }

    /**
     * 是否创建按钮可以点击
     * @param enable true:可以点击
     */
    public void setCreateEnable(boolean enable){
        tv_create.setEnabled(enable);
    }
    /**
     * 是否移动按钮可以点击
     * @param enable true:可以点击
     */
    public void setMoveEnable(boolean enable){
        tv_move.setEnabled(enable);
    }

    /**
     * 设置按钮是否生效
     * @param createEnable 创建按钮
     * @param moveEnable 移动按钮
     */
    public void setOperationButtonEnable(boolean createEnable,boolean moveEnable){
        // Applies both flags at once: the create one to tv_create and the move one to tv_move.
        setCreateEnable(createEnable);
        setMoveEnable(moveEnable);
    }

    public interface OperationButtonClickListener{
        void onClick(int actintid);
    }
}
