/*
 * Asks the user how to handle a name conflict when a recycle bin doc is restored. The popup offers
 * confirm and cancel, plus a checkbox to reuse the answer for later conflicts. If apply-to-all was
 * ticked, show repeats the remembered answer straight to ConflictListener. Otherwise it fills the
 * suggestion text with the new name and shows a full-screen, non-focusable popup centered on the
 * activity's decor view. Each button records its action and the checkbox state, reports both, then
 * dismisses. reset returns the window to asking every time.
 */
package com.lanmeto.anyshare.recyclebin.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.base.BaseActivity;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RecycleConflictPopWindow {
    private Context context;
    private PopupWindow popupWindow;


    private ASTextView suggestText;
    private ASTextView sureText;
    private ASTextView cancelText;
    private CheckBox recordCheckBox;

    private ConflictListener listener;


    /**
     * When true, show skips the popup and reports resolveAction again. Each button press sets it
     * from the checkbox, and only reset clears it otherwise.
     */
    private boolean applyToAll;

    /**
     * 1 - 取消，2 - 确定
     */
    private int resolveAction = 1;


    public RecycleConflictPopWindow(Context context) {
        this.context = context;
        View contentView = View.inflate(context, R.layout.layout_recycle_restore_conflict, null);
        // Full-screen size, so the popup covers the activity. With focus and outside touch turned
        // off below, only its two buttons close it.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        bindViews(contentView);
    }

    public void setListener(ConflictListener listener) {
        this.listener = listener;
    }

    private void bindViews(View content) {
        suggestText = (ASTextView) content.findViewById(R.id.tv_suggest);
        sureText = (ASTextView) content.findViewById(R.id.tv_conflict_sure);
        cancelText = (ASTextView) content.findViewById(R.id.tv_conflict_cancel);
        recordCheckBox = (CheckBox) content.findViewById(R.id.cb_record);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Confirm stores 2 and the checkbox state before calling the listener. A ticked
                // box therefore makes later show calls answer 2 without asking.
                resolveAction = 2;
                applyToAll = recordCheckBox.isChecked();
                listener.onConflictResolved(applyToAll, resolveAction);
                popupWindow.dismiss();
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Cancel stores 1. If the box is ticked, later show calls answer 1 without asking.
                resolveAction = 1;
                applyToAll = recordCheckBox.isChecked();
                listener.onConflictResolved(applyToAll, resolveAction);
                popupWindow.dismiss();
            }
        });
    }

    public void show(RecycleDoc doc, String newName) {
        // With a remembered answer the listener is called at once and nothing is shown.
        if (applyToAll) {
            listener.onConflictResolved(applyToAll, resolveAction);
        } else {
            // A folder (size -1) and a file use different suggestion strings, and newName fills
            // the format placeholder.
            int stringId = doc.size == -1 ? R.string.recyclebin_restore_conflict_folder_same_operate_rename : R.string.recyclebin_restore_conflict_file_same_operate_rename;
            suggestText.setText(String.format(ResourceUtil.getString(stringId, context), newName));
            // context must be a BaseActivity, because the popup is anchored to its decor view.
            View root = ((BaseActivity) context).getWindow().getDecorView();
            if (!(popupWindow instanceof PopupWindow)) {
                popupWindow.showAtLocation(root, Gravity.CENTER, 0, 0);
            } else {
                VdsAgent.showAtLocation((PopupWindow) popupWindow, root, Gravity.CENTER, 0, 0);
            }
            popupWindow.update();
        }
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Also unticks the box, so the next popup starts unchecked.
        applyToAll = false;
        resolveAction = 1;
        recordCheckBox.setChecked(false);
    }

    public interface ConflictListener {
        void onConflictResolved(boolean applyToAll, int everyAction);
    }

}
