/*
 * Shows a full-screen popup asking how to handle a name clash when restoring an entry, and reports
 * the answer to a ConflictListener. Each button records the choice (1 for cancel, 2 for confirm)
 * and whether the remember box is ticked, calls the listener, then dismisses. Once remember has
 * been ticked, later show calls skip the popup and replay the stored choice at once until reset
 * clears it. setListener must be called before show, and the context must be a BaseActivity.
 */
package com.lanmeto.personal.recyclebin.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

public class RestoreConflictPopup {
    private PopupWindow popup;
    private ConflictListener listener;

    private Context context;

    private ASTextView suggestText;
    private ASTextView confirmButton;
    private ASTextView cancelButton;
    private CheckBox recordBox;

    /**
     * Once true, show answers from memory instead of displaying the popup.
     */
    private boolean recordChecked;
    // 1 when the conflict was cancelled, 2 when it was confirmed
    private int choice = 1;

    public RestoreConflictPopup(Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.module_personal_layout_recycle_restore_conflict, null);
        popup = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new ColorDrawable());
        popup.setOnDismissListener(() -> {
        });
        // With focus and outside touches turned off, the popup is closed only through its two
        // buttons.
        popup.setFocusable(false);
        popup.setOutsideTouchable(false);

        bindViews(view);
    }

    private void bindViews(View view) {
        suggestText = (ASTextView) view.findViewById(R.id.tv_suggest);
        confirmButton = (ASTextView) view.findViewById(R.id.tv_conflict_sure);
        cancelButton = (ASTextView) view.findViewById(R.id.tv_conflict_cancel);
        recordBox = (CheckBox) view.findViewById(R.id.cb_record);

        confirmButton.setOnClickListener(v->{
            choice = 2;
            recordChecked = recordBox.isChecked();
            // The listener is told before dismissal, so it runs while the popup is still on
            // screen.
            listener.onConflictChoice(recordChecked, choice);
            popup.dismiss();
        });
        cancelButton.setOnClickListener(v->{
            choice = 1;
            recordChecked = recordBox.isChecked();
            listener.onConflictChoice(recordChecked, choice);
            popup.dismiss();
        });
    }

    public void setListener(ConflictListener listener) {
        this.listener = listener;
    }

    public void show(RecycleDoc doc, String name) {
        if (recordChecked) {
            // Reuse the remembered choice without asking again
            listener.onConflictChoice(recordChecked, choice);
        } else {
            // The suggestion inserts the clashing name into a template; a size of -1 selects the
            // folder wording.
            suggestText.setText(String.format(ValuesUtil.getString(doc.size == -1 ? R.string.recyclebin_restore_conflict_folder_same_operate_rename : R.string.recyclebin_restore_conflict_file_same_operate_rename), name));
            // The cast requires a BaseActivity context. The popup is centred over that activity's
            // decor view.
            popup.showAtLocation(((BaseActivity)context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
            popup.update();
        }
    }

    /**
     * Forgets any remembered answer, so the next show displays the popup again with the box
     * unticked and cancel as the default choice.
     */
    public void reset() {
        recordChecked = false;
        choice = 1;
        recordBox.setChecked(false);
    }

    public interface ConflictListener {
        void onConflictChoice(boolean cb_checked, int radio_checked);
    }
}
