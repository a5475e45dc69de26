/*
 * Watches the system clipboard for a copied link and offers a paste dialog when one is found. A
 * single lazily created instance holds the ignoreLink flag, which the dialog's show and dismiss
 * callbacks toggle, so calls to checkClipboard while a dialog is open do nothing. A check runs
 * only when the user is logged in, not on the internal network and not on the guide screen. Text
 * counts as a link when it starts with the stored internal prefix and has more after it, or, in
 * one package, when it starts with a fixed outer-link prefix.
 */
package com.lanmeto.libcommon.helper;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.InnerLinkHelper;

public class ClipboardLinkDetector {
    /**
     * True from the dialog's onDialogShow until its onDialogDismiss; while it is set,
     * checkClipboard returns at once.
     */
    private boolean ignoreLink;
    /**
     * volatile, so the double-checked lock in getInstance hands other threads a fully constructed
     * object.
     */
    private static volatile ClipboardLinkDetector instance;

    private ClipboardLinkDetector() {
    }

    public static ClipboardLinkDetector getInstance() {
        if (instance == null) {
            synchronized (ClipboardLinkDetector.class) {
                if (instance == null) {
                    instance = new ClipboardLinkDetector();
                }
            }
        }
        return instance;
    }

    public void checkClipboard(@NonNull Context context) {
        if (ignoreLink)
            return;
        if (SharedPreference.getIsInnerLocation()                   // 内网情况下不检测内外链接
                || SharedPreference.getGuideUiIsShow()              // 引导页不检测内外链接
                || TextUtils.isEmpty(SharedPreference.getUserId())  // 未登录不检测内外链接
                || TextUtils.isEmpty(SharedPreference.getTokenId()) // 未登录不检测内外链接
        ) return;
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //判断时候的剪切板有内容
        if (cm.hasPrimaryClip()) {
            ClipData clipdata = cm.getPrimaryClip();
            if (clipdata != null) {
                String tempStr = "";
                // Only the first clip item is read; an item with no text, such as a URI, is
                // treated as empty text.
                if (clipdata.getItemAt(0).getText() == null) {
                    tempStr = "";
                } else {
                    tempStr = clipdata.getItemAt(0).getText().toString().trim();
                }
                String homeStr = SharedPreference.getInternalLinkPrefix();
                int length = homeStr.length();
                String shortAcessAddress = "";
                // The remainder is cut by length only, e.g. a 20-character prefix and a
                // 28-character text leave 8 characters; the startsWith test below confirms the
                // prefix itself.
                if (homeStr.length() < tempStr.length()) {
                    shortAcessAddress = tempStr.substring(length);
                }
                boolean isOuterlink = false;
                if ("com.lanmeto.anysharecloud".equals(context.getPackageName()) && tempStr.startsWith("AnyShare Cloud://")) {
                    isOuterlink = true;
                }

                boolean isInnerLink = false;
                // A non-empty prefix is required because every string starts with an empty one,
                // and a non-empty remainder so the bare prefix alone is not a link.
                if (tempStr.startsWith(homeStr) &&
                        !TextUtils.isEmpty(homeStr) &&
                        !TextUtils.isEmpty(shortAcessAddress)) {
                    isInnerLink = true;
                }
                CharSequence label = null;
                ClipDescription description = cm.getPrimaryClipDescription();
                if (description != null) {
                    label = description.getLabel();//获取剪切板的label
                }

                // Clips whose description label is exactly innerLink are skipped, as are all clips
                // when SystemUtil.isFiveVersion() is true.
                if ((isOuterlink || isInnerLink) && (label == null || !"innerLink".equals(label.toString())) && !SystemUtil.isFiveVersion()) {
                    showPasteDialog(context,tempStr);
                }
            }
        }
    }

    /**
     * The whole trimmed clipboard text is passed as the address, not only the part after the
     * prefix.
     */
    private void showPasteDialog(@NonNull Context context, String tempShortAddress) {
        InnerLinkHelper helper = new InnerLinkHelper(context);
        helper.showPasteDialog(ValuesUtil.getString(R.string.innerlink_paste_address_6), tempShortAddress);

        helper.setListener(new InnerLinkHelper.PasteDialogListener() {
            @Override
            public void onDialogShow() {
                ignoreLink = true;
            }

            @Override
            public void onDialogDismiss() {
                ignoreLink = false;
            }
        });
    }

}
