/*
 * Shows a link in a full-width popup with copy and cancel actions; both close it, and any closing
 * runs the caller's optional callback.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;

/**
 * 底部弹出的内链地址框：显示地址，点"复制"放入剪贴板；关闭时回调 onDismiss
 */
public class ShareLinkPopupWindow extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final String link;

    public ShareLinkPopupWindow(Context context, String link, final Runnable onDismiss) {
        // The content view is inflated inside the super call because the superclass constructor
        // must run first; getContentView below reads it back.
        super(View.inflate(context, R.layout.popup_share_link, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        this.link = link;
        View view = getContentView();
        ((TextView) view.findViewById(R.id.tv_link)).setText(link);
        view.findViewById(R.id.tv_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        // The background drawable and the outside-touchable flag let a tap outside close the
        // popup, which also reaches onDismiss.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDismiss != null) {
                    onDismiss.run();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the copy button writes the link to the clipboard and shows a toast; every click
        // then dismisses the popup.
        if (v.getId() == R.id.tv_copy) {
            DeviceUtils.copyToClipboard(context, link);
            ToastUtils.showMessage(R.string.copy_success);
        }
        dismiss();
    }
}
