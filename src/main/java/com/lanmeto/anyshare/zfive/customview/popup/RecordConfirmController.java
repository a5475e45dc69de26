/*
 * Asks a yes/no question through a SureCancelPopup and passes the answer to a RecordClickListener,
 * hiding FileView's loading dialog while the popup is up and showing it again after the answer.
 * Once an answer comes with the checkbox ticked, later showConfirm calls skip the popup and replay
 * that answer to the listener until reset clears it. Set the listener before the first answer,
 * because answers that arrive with no listener are dropped.
 */
package com.lanmeto.anyshare.zfive.customview.popup;

import android.content.Context;

import com.lanmeto.anyshare.zfive.file.logic.FileView;

/**
 * 弹框询问“是”、“否”；勾选“记住我的选项”后，之后的调用直接按记录的选择回调，直到 reset。
 */
public class RecordConfirmController {
    private Context context;
    /**
     * While true, showConfirm neither shows the popup nor touches the loading dialog. It only
     * replays confirmed.
     */
    private boolean remembered;
    private SureCancelPopup popup;
    private FileView fileView;
    private boolean confirmed;
    private RecordClickListener recordListener;

    public RecordConfirmController(Context context, FileView fileView) {
        this.context = context;
        this.fileView = fileView;
        // This one popup is reused by every showConfirm call. Only its texts and listener change.
        popup = new SureCancelPopup(context);
        remembered = false;
    }

    public void showConfirm(String message, String title) {
        if (remembered) {
            if (recordListener != null) {
                recordListener.onClickByRecord(confirmed);
            }
        } else {
            // dismissLoadingDialog runs before the popup appears, and showLoadingDialog runs after
            // either answer.
            fileView.dismissLoadingDialog();
            popup.setTexts(message, title);
            // Each call installs a new listener in place of the previous one.
            popup.setListener(new SureCancelPopup.SureCancelListener() {
                @Override
                public void onCancle(boolean recordChecked) {
                    // confirmed holds the last answer: false for cancel, true for sure.
                    // remembered is set only when the checkbox was ticked.
                    confirmed = false;
                    if (recordChecked) {
                        remembered = true;
                    }

                    fileView.showLoadingDialog();
                    if (recordListener != null) {
                        recordListener.onClickByRecord(confirmed);
                    }
                }

                @Override
                public void onSure(boolean recordChecked) {
                    confirmed = true;
                    if (recordChecked) {
                        remembered = true;
                    }
                    fileView.showLoadingDialog();

                    if (recordListener != null) {
                        recordListener.onClickByRecord(confirmed);
                    }
                }
            });
            popup.show();
        }
    }

    public void setRecordListener(RecordClickListener listener) {
        recordListener = listener;
    }

    public void setRecordHidden(boolean hidden) {
        popup.setRecordHidden(hidden);
    }

    /**
     * Unticking the popup's checkbox means the next popup starts unchecked, so a new answer is
     * remembered only if the user ticks the box again.
     */
    public void reset() {
        remembered = false;
        confirmed = false;
        popup.resetRecordChecked();
    }

    /**
     * @param confirmed true for 是, false for 否 (also when replayed from the remembered answer)
     */
    public interface RecordClickListener {
        void onClickByRecord(boolean confirmed);
    }
}
