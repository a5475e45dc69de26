/*
 * Shows one reusable dialog for tag-adding errors and remembers, for each error kind, whether the
 * user chose to ignore it. showError() formats a message for four known error codes. It then shows
 * the dialog, or calls onSkipped at once if that kind was ignored before; unknown codes always
 * skip. The button handlers record the ignore choice from the stored errorCode, reset it to 0,
 * dismiss the dialog and call onResolved. A listener must be set before showError or either button
 * is used.
 */
package com.lanmeto.anyshare.label.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.NormalDialog;

/**
 * 标签冲突弹窗
 */
public class TagConflictDialog {
    private NormalDialog dialog;
    private NormalDialog.Builder dialogBuilder;
    private TextView messageView;
    /**
     * Code of the error on screen. showError sets it, the positive button reads it, and it goes
     * back to 0 after a button click.
     */
    private int errorCode;
    private boolean notExistIgnored; //记录用户是否点击过“取消”。如果点击过，再次出现不存在冲突时，则默认忽略此次冲突。
    /**
     * These follow the same rule as notExistIgnored, for permission, classification-level and
     * tag-limit errors. The flags last as long as this instance.
     */
    private boolean noPermissionIgnored;
    private boolean lowLevelIgnored;
    private boolean limitIgnored;
    private ConflictListener listener;

    public TagConflictDialog(Context context) {
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        // showError only changes messageView's text before calling show, so the message displayed
        // comes from this view.
        dialogBuilder = new NormalDialog.Builder(context, R.color.black_333333,
                -1, ValuesUtil.getColor(R.color.blue_047AFF),
                ValuesUtil.getColor(R.color.blue_047AFF), messageView);
        // Both are turned off so the dialog closes through its buttons, and each button calls
        // onResolved.
        dialogBuilder.setCanceledOnTouchOutside(false);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("");

        // The positive button uses the label_conflict_cancel string and sets the ignore flag. The
        // negative button uses label_conflict_sure and only closes the dialog.
        dialog = dialogBuilder.setTitle(R.string.label_conflict_notifaction)
                .setPositiveButton(R.string.label_conflict_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // errorCode has to be read here, before it is reset below, or no ignore
                        // flag would be set.
                        switch (errorCode) {
                            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                                noPermissionIgnored = true;
                                break;
                            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                                lowLevelIgnored = true;
                                break;
                            case ErrorCodeConstants.FILE_TAG_LIMIT:
                                limitIgnored = true;
                                break;
                            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                                notExistIgnored = true;
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                        // Clearing the code means a stale value can't set a flag on a later click.
                        errorCode = 0;
                        listener.onResolved();
                    }
                }).setNegativeButton(R.string.label_conflict_sure, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        errorCode = 0;
                        listener.onResolved();
                    }
                }).create();
    }

    public void setListener(ConflictListener listener) {
        this.listener = listener;
    }

    /**
     * @param fileName   文件名
     * @param isFolder   是否为文件夹
     * @param errorCode  请求返回的错误码
     * @param totalLimit 用户标签总个数限制
     */
    public void showError(String fileName, boolean isFolder, int errorCode, int totalLimit) {
        // Stored before the switch so the positive button knows which flag to set.
        this.errorCode = errorCode;

        switch (errorCode) {
            case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION:
                messageView.setText(String.format(ValuesUtil.getString(R.string.label_file_no_permission),
                        ValuesUtil.getString(R.string.label_file_add_fail),
                        isFolder ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file), fileName));
                // The message is set even when the dialog is skipped; onSkipped is then called
                // synchronously, inside showError.
                if (!noPermissionIgnored) {
                    dialog.show();
                } else {
                    listener.onSkipped();
                }
                break;
            case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL:
                messageView.setText(String.format(ValuesUtil.getString(R.string.label_file_low_level),
                        ValuesUtil.getString(R.string.label_file_add_fail),
                        isFolder ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file), fileName));
                if (!lowLevelIgnored) {
                    dialog.show();
                } else {
                    listener.onSkipped();
                }
                break;
            case ErrorCodeConstants.FILE_TAG_LIMIT:
                // The limit message also includes the stored file_tag_max_num (0 when absent) and
                // totalLimit.
                messageView.setText(String.format(ValuesUtil.getString(R.string.label_file_add_limit),
                        ValuesUtil.getString(R.string.label_file_add_fail),
                        isFolder ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file),
                        fileName, SharedPreference.getInt("file_tag_max_num", 0), totalLimit));
                if (!limitIgnored) {
                    dialog.show();
                } else {
                    listener.onSkipped();
                }
                break;
            case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                messageView.setText(String.format(ValuesUtil.getString(R.string.label_file_not_exist),
                        ValuesUtil.getString(R.string.label_file_add_fail),
                        isFolder ? ValuesUtil.getString(R.string.label_type_folder) : ValuesUtil.getString(R.string.label_type_file), fileName));
                if (!notExistIgnored) {
                    dialog.show();
                } else {
                    listener.onSkipped();
                }
                break;
            default:
                // Unknown codes clear the stored code and never show the dialog.
                this.errorCode = 0;
                listener.onSkipped();
                break;
        }
    }

    public interface ConflictListener {
        void onResolved();

        void onSkipped();
    }
}
