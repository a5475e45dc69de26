/*
 * Shows a two-button bar inflated from custom_operation_button and reports taps to a listener as
 * code 0 for the create button or 1 for the move button. Taps on either button closer than 500 ms
 * to the last accepted tap are dropped. setCopyOrCut switches the move button's label among four
 * string resources, and the enable setters toggle each button separately.
 */
package com.lanmeto.libcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmeto.libcommon.R;

public class OperationButton extends LinearLayout implements View.OnClickListener {
    private ASTextView createButton;
    private ASTextView moveButton;
    /**
     * Shared by both buttons, so a tap on one also blocks a quick tap on the other.
     */
    private long lastClickTime = 0;
    public static final int CLICK_INTERVAL_MS = 500;

    private Context context;

    public OperationButton(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public OperationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public OperationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the layout's children directly to this
        // LinearLayout.
        View view = View.inflate(context, R.layout.custom_operation_button,this);
        createButton = (ASTextView)view.findViewById(R.id.tv_create);
        moveButton = (ASTextView)view.findViewById(R.id.tv_move);

        createButton.setOnClickListener(this);
        moveButton.setOnClickListener(this);
    }
    public interface OnNavigationClickListener{
        void onClick(int code);
    };
    private OnNavigationClickListener navigationListener;
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The gap must exceed 500 ms, e.g. taps at 1000 and 1400 ms drop the second, while a tap
        // at 1600 ms is accepted.
        if((currentTime - lastClickTime) > CLICK_INTERVAL_MS){
            lastClickTime = currentTime;
        } else {
            return;
        }
        int id = v.getId();
        if (id == R.id.tv_create) {
            // With no listener set the tap is consumed silently, though the timestamp was still
            // updated.
            if(navigationListener!=null){
                navigationListener.onClick(0);
            }
        } else if (id == R.id.tv_move) {
            if(navigationListener!=null){
                navigationListener.onClick(1);
            }
        }
    }
    /**
     * Values other than 0 to 3 leave the label unchanged.
     */
    public void setCopyOrCut(int i){
        if (i == 0){
            moveButton.setText(getResources().getString(R.string.destparent_copy_file));
        }
        if (i == 1){
            moveButton.setText(getResources().getString(R.string.destparent_move_file));
        }
        if (i == 2){
            moveButton.setText(getResources().getString(R.string.download_place_set_select));
        }
        if (i == 3){
            moveButton.setText(getResources().getString(R.string.share_upload_select_ok));
        }
    }
    public void setCreateEnable(boolean enable){
        createButton.setEnabled(enable);
    }

    public void setMoveEnable(boolean enable){
        moveButton.setEnabled(enable);
    }

    public void setButtonsEnabled(boolean cEnable,boolean mEnable){
        setCreateEnable(cEnable);
        setMoveEnable(mEnable);
    }

    public void setOperationNavigationClickListener(OperationButton.OnNavigationClickListener listener){
        navigationListener = listener;
    }
}
