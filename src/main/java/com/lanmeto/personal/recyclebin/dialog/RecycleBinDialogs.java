/*
 * Builds the recycle bin's modal dialogs with NormalDialog.Builder: an attribute sheet for one
 * entry or for the whole bin, a restore confirmation, and a delete or clear confirmation. Confirm
 * buttons report back through the DialogCallback, which the handlers call directly, so it must be
 * set before a confirm button is tapped. The dialogs are made non-cancelable and ignore outside
 * touches, so the user leaves each one through its buttons.
 */
package com.lanmeto.personal.recyclebin.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;
import java.util.Date;

public class RecycleBinDialogs {
    private Context context;
    private DialogCallback callback;

    /**
     * Builder of the most recently shown dialog, replaced by each show method.
     */
    private NormalDialog.Builder dialog = null;

    public RecycleBinDialogs(Context context) {
        this.context = context;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    /**
     * A null doc switches to the whole-bin view, which shows only totalSize. Otherwise the
     * single-entry view shows the location, editor, deletion time, size and retention period.
     */
    public void showAttribute(RecycleDoc doc, long totalSize, long saveTime) {
        View dialogView = View.inflate(context, R.layout.module_personal_layout_recycle_attribute, null);
        TextView tv_recycle_source_location = (TextView) dialogView.findViewById(R.id.tv_recycle_source_location);
        TextView tv_recycle_size = (TextView) dialogView.findViewById(R.id.tv_recycle_size);
        TextView tv_recycle_editor = (TextView) dialogView.findViewById(R.id.tv_recycle_editor);
        TextView tv_recycle_delete_time = (TextView) dialogView.findViewById(R.id.tv_recycle_delete_time);
        TextView tv_recycle_save_time = (TextView) dialogView.findViewById(R.id.tv_recycle_save_time);
        TextView tv_recycle_total_size = (TextView) dialogView.findViewById(R.id.tv_recycle_total_size);

        View rl_recycle_single_attribute = dialogView.findViewById(R.id.rl_recycle_single_attribute);
        View ll_recycle_attribute = dialogView.findViewById(R.id.ll_recycle_attribute);
        rl_recycle_single_attribute.setVisibility(doc != null ? View.VISIBLE : View.GONE);
        ll_recycle_attribute.setVisibility(doc != null ? View.GONE : View.VISIBLE);

        if (doc != null) {
            tv_recycle_source_location.setText(doc.path.split("gns://")[1]);
            tv_recycle_editor.setText(doc.editor);
            // modified is divided by 1000 to give Date milliseconds, so it is stored in
            // microseconds.
            tv_recycle_delete_time.setText(TimeUtil.getStandardTime(new Date(doc.modified / 1000)));
            // In the single-entry view, the size field shows totalSize rather than a field of doc,
            // so the caller passes that entry's own size here.
            tv_recycle_size.setText(SdcardFileUtil.FormetFileSize(totalSize));
            // A saveTime of -1 selects the forever text. Any other value, such as 30, is shown as
            // that number followed by the day-unit string.
            tv_recycle_save_time.setText(saveTime == -1 ? ValuesUtil.getString(R.string.recyclebin_save_forever) : (saveTime + ValuesUtil.getString(R.string.recyclebin_save_day)));
        } else {
            tv_recycle_total_size.setText(SdcardFileUtil.FormetFileSize(totalSize));
        }

        dialog = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setTitleMode(1);

        dialog.setMessage("");
        // The single button only dismisses the dialog; the attribute dialog triggers no callback.
        dialog.setSingleButton(R.string.recyclebin_sure, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
    }

    /**
     * The message depends on size: above -1 uses the file wording, and anything else uses the
     * folder wording. Confirming dismisses the dialog, wraps the one doc in a new list and passes
     * it to onRestoreDocs.
     */
    public void showRestoreConfirm(RecycleDoc doc) {
        dialog = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, null);
        dialog.setTitleMode(1);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setMessage(doc.size > -1 ? R.string.recyclebin_file_not_open : R.string.recyclebin_folder_not_open);
        dialog.setPositiveButton(R.string.recyclebin_restore, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            ArrayList<RecycleDoc> docs = new ArrayList<>();
            docs.add(doc);
            callback.onRestoreDocs(docs);
        }).setNegativeButton(R.string.recyclebin_cancel, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
    }

    /**
     * isClear selects clearing the whole bin; otherwise the entries in deleteDocs are deleted
     * permanently. In delete mode the list needs at least one entry. With one entry the message
     * names it as a file or folder, two or more get a generic message, and an empty list throws at
     * get(0).
     */
    public void showDeleteConfirm(ArrayList<RecycleDoc> deleteDocs, boolean isClear) {
        View dialogView = View.inflate(context, R.layout.module_personal_layout_recycle_delete, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialogView.findViewById(R.id.tv_message);
        TextView tv_sub_message = (TextView) dialogView.findViewById(R.id.tv_sub_message);
        dialog = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, dialogView);
        dialog.setTitleMode(1);
        dialog.setMessage("");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (isClear) {
            tv_title.setText(R.string.recyclebin_clear);
            tv_message.setText(R.string.recyclebin_clear_all_files_forever);
            tv_sub_message.setVisibility(View.VISIBLE);
        } else {
            tv_title.setText(R.string.recyclebin_delete);
            tv_sub_message.setVisibility(View.GONE);
            if (deleteDocs.size() < 2) {
                // String.format inserts the entry's name into the file or folder template.
                tv_message.setText(deleteDocs.get(0).size > -1 ? String.format(ValuesUtil.getString(R.string.recyclebin_delete_a_file_forever), deleteDocs.get(0).name) : String.format(ValuesUtil.getString(R.string.recyclebin_delete_a_folder_forever), deleteDocs.get(0).name));
            } else {
                tv_message.setText(R.string.recyclebin_delete_selected_files_forever);
            }
        }
        dialog.setPositiveButton(R.string.recyclebin_sure, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            // Delete passes the whole list to onDeleteDocs. Clear passes only the first entry to
            // onDeleteDoc, so the list must hold at least one doc in clear mode as well.
            if (!isClear) {
                callback.onDeleteDocs(deleteDocs);
            } else {
                callback.onDeleteDoc(deleteDocs.get(0));
            }
        }).setNegativeButton(R.string.recyclebin_cancel, (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
    }

    /**
     * Receives the confirmed actions; each one is called after its dialog has been dismissed.
     */
    public interface DialogCallback {
        void onDeleteDoc(RecycleDoc doc);

        void onRestoreDocs(ArrayList<RecycleDoc> docs);

        void onDeleteDocs(ArrayList<RecycleDoc> docs);
    }
}
