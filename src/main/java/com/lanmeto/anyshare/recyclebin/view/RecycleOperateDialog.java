/*
 * Builds and shows the recycle bin's property, restore and delete dialogs with
 * CustomDialog.Builder, and each call replaces the builder field with a new builder. showAttribute
 * only displays data. The restore and delete dialogs pass the chosen documents to the
 * OperateListener when the positive button is pressed, so setListener has to be called before
 * either dialog can be confirmed. Every dialog is non-cancelable and ignores touches outside it,
 * so it closes only through its own buttons.
 */
package com.lanmeto.anyshare.recyclebin.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.ASTextView;
import com.lanmeto.anyshare.recyclebin.bean.RecycleDoc;
import com.lanmeto.libcommon.customview.CustomDialog;
import com.lanmeto.libcommon.util.DateUtil;
import com.lanmeto.libcommon.util.ResourceUtil;
import com.example.asacpubliclibrary.utils.SdcardFileUtil;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.Date;

/**
 * 回收站操作dialog
 * a. 属性
 * b. 还原
 * c. 删除
 */
public class RecycleOperateDialog {
    /**
     * Holds the builder of the dialog shown most recently; each show method overwrites it, and no
     * other code here reads it.
     */
    private CustomDialog.Builder builder = null;
    private Context context;

    public RecycleOperateDialog(Context context) {
        this.context = context;
    }

    /**
     * Receives the actions the user confirms. restoreDocs and deleteDocs get the same list that
     * was passed to the show method, while deleteDoc gets only that list's first element when
     * clearAll is true.
     */
    public interface OperateListener {
        void restoreDocs(ArrayList<RecycleDoc> docs);

        void deleteDocs(ArrayList<RecycleDoc> docs);

        void deleteDoc(RecycleDoc docs);
    }

    private OperateListener listener;

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    /**
     * 属性
     *
     * @param saveDays -1 表示永久保存
     */
    public void showAttribute(RecycleDoc recycleDoc, long fileSize, long saveDays) {
        View dialogView = View.inflate(context, R.layout.layout_recycle_attribute, null);
        final ASTextView tvRecycleSourceLocation = (ASTextView) dialogView.findViewById(R.id.tv_recycle_source_location);
        final ASTextView tvRecycleSize = (ASTextView) dialogView.findViewById(R.id.tv_recycle_size);
        final ASTextView tvRecycleEditor = (ASTextView) dialogView.findViewById(R.id.tv_recycle_editor);
        final ASTextView tvRecycleDeleteTime = (ASTextView) dialogView.findViewById(R.id.tv_recycle_delete_time);
        final ASTextView tvRecycleSaveTime = (ASTextView) dialogView.findViewById(R.id.tv_recycle_save_time);
        final ASTextView tvRecycleSize3 = (ASTextView) dialogView.findViewById(R.id.tv_recycle_total_size);
        View recycleSingleAttribute = dialogView.findViewById(R.id.rl_recycle_single_attribute);
        View recycleAttribute = dialogView.findViewById(R.id.ll_recycle_attribute);
        // A null recycleDoc shows the summary block, where only fileSize appears as a total; a
        // non-null one shows the per-document block and hides the summary.
        recycleSingleAttribute.setVisibility(recycleDoc == null ? View.GONE : View.VISIBLE);
        recycleAttribute.setVisibility(recycleDoc == null ? View.VISIBLE : View.GONE);

        if (recycleDoc != null) {
            tvRecycleSourceLocation.setText(recycleDoc.path.split("gns://")[1]);
            tvRecycleEditor.setText(recycleDoc.editor);
            // modified is divided by 1000 before it goes into Date, which takes milliseconds, so
            // the stored value is read as microseconds: 1,500,000,000,000,000 becomes
            // 1,500,000,000,000 ms.
            Date d = new Date(recycleDoc.modified / 1000L);
            String strDate = DateUtil.format(d);
            tvRecycleDeleteTime.setText(strDate);
            tvRecycleSize.setText(SdcardFileUtil.formatFileSize(fileSize));
            // -1 selects the forever text; any other value is printed before the day suffix, so 30
            // shows as "30" followed by the day string.
            tvRecycleSaveTime.setText(saveDays == -1 ? ResourceUtil.getString(R.string.recyclebin_save_forever, context) : saveDays + ResourceUtil.getString(R.string.recyclebin_save_day, context));
        } else {
            tvRecycleSize3.setText(SdcardFileUtil.formatFileSize(fileSize));
        }

        builder = new CustomDialog.Builder(context, -1, -1, ResourceUtil.getColor(R.color.blue_047AFF, context), -1, dialogView);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);

        builder.setStyle(1);
        builder.setMessage("");
        // The single neutral button only closes the dialog and makes no listener call.
        builder.setNeutralButton(R.string.recyclebin_sure, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                // Reports the click to the GrowingIO agent before handling it, as every click
                // handler here does.
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 还原
     */
    public void showRestoreDialog(final ArrayList<RecycleDoc> docs) {
        builder = new CustomDialog.Builder(context, -1, -1,
                ResourceUtil.getColor(R.color.blue_047AFF, context), -1, null);
        builder.setStyle(1);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);

        builder.setMessage(R.string.recyclebin_file_not_open);
        builder.setPositiveButton(R.string.recyclebin_restore, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialogInterface, int i) {
                VdsAgent.onClick(this, dialogInterface, i);
                dialogInterface.dismiss();
                // The dialog is dismissed first, then the unchanged docs list goes to restoreDocs;
                // listener is called directly, so it must already be set.
                listener.restoreDocs(docs);
            }
        }).setNegativeButton(R.string.recyclebin_cancel, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * 删除
     *
     * @param clearAll true表示清空所有文件，false表示删除部分文件
     */
    public void showDeleteDialog(final ArrayList<RecycleDoc> docs, final boolean clearAll) {
        View dialogView = View.inflate(context, R.layout.layout_recycle_delete, null);
        final ASTextView tvTitle = (ASTextView) dialogView.findViewById(R.id.tv_title);
        final ASTextView tvMessage = (ASTextView) dialogView.findViewById(R.id.tv_message);
        final ASTextView tvSubMessage = (ASTextView) dialogView.findViewById(R.id.tv_sub_message);

        builder = new CustomDialog.Builder(context, -1, -1,
                ResourceUtil.getColor(R.color.blue_047AFF, context), -1, dialogView);
        builder.setStyle(1);
        builder.setMessage("");
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(false);


        // clearAll shows the clear title and the extra sub message; otherwise the title is delete,
        // the sub message is hidden, and the text depends on how many docs were chosen.
        if (clearAll) {
            tvTitle.setText(R.string.recyclebin_clear);
            tvMessage.setText(R.string.recyclebin_clear_all_files_forever);
            tvSubMessage.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setText(R.string.recyclebin_delete);
            tvSubMessage.setVisibility(View.GONE);
            // With fewer than two docs, the first doc's name is formatted into the message, so
            // docs must hold at least one element; with two or more, the generic selected-files
            // text is used.
            if (docs.size() < 2)
                tvMessage.setText(String.format(ResourceUtil.getString(R.string.recyclebin_delete_a_file_forever, context), docs.get(0).name));
            else
                tvMessage.setText(R.string.recyclebin_delete_selected_files_forever);

        }
        (builder.setPositiveButton(R.string.recyclebin_sure, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                // A partial delete sends the whole list to deleteDocs, while clearing the whole
                // bin sends only docs.get(0) to deleteDoc, so the caller must put at least one
                // element in docs even when clearAll is true.
                if (!clearAll)
                    listener.deleteDocs(docs);
                else//整个回收站删除
                    listener.deleteDoc(docs.get(0));
            }
        })
        ).setNegativeButton(R.string.recyclebin_cancel, new DialogInterface.OnClickListener() {

            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        }).create().show();
    }
}
