package com.lanmeto.anyshare.zfive.customview.popup;

import android.content.Context;

import com.lanmeto.anyshare.zfive.file.logic.FileView;

/**
 * 弹框询问“是”、“否”；勾选“记住我的选项”后，之后的调用直接按记录的选择回调，直到 reset。
 */
public class RecordConfirmController {
    private Context context;
    private boolean alwaysRecord;
    private SureCancelPopup popup;
    private FileView fileView;
    private boolean recorded;
    private RecordClickListener recordListener;

    public RecordConfirmController(Context context, FileView fileView) {
        this.context = context;
        this.fileView = fileView;
        popup = new SureCancelPopup(context);
        alwaysRecord = false;
    }

    public void showConfirm(String title, String path) {
        // After an answer given with the checkbox ticked, no popup is shown again. The stored
        // answer is passed back at once until reset() is called.
        if (alwaysRecord) {
            if (recordListener != null) {
                recordListener.onClickByRecord(recorded);
            }
        } else {
            // dismissLoadingDialog runs before the popup appears, and showLoadingDialog runs after
            // either answer.
            fileView.dismissLoadingDialog();
            popup.setTexts(title, path);
            popup.setListener(new SureCancelPopup.SureCancelListener() {
                @Override
                public void onCancle(boolean recordChecked) {
                    // recorded holds the last answer: false for cancel, true for sure.
                    // alwaysRecord is set only when the checkbox was ticked.
                    recorded = false;
                    if (recordChecked) {
                        alwaysRecord = true;
                    }

                    fileView.showLoadingDialog();
                    if (recordListener != null) {
                        recordListener.onClickByRecord(recorded);
                    }
                }

                @Override
                public void onSure(boolean recordChecked) {
                    recorded = true;
                    if (recordChecked) {
                        alwaysRecord = true;
                    }
                    fileView.showLoadingDialog();

                    if (recordListener != null) {
                        recordListener.onClickByRecord(recorded);
                    }
                }
            });
            popup.show();
        }
    }

    public void setRecordListener(RecordClickListener listener) {
        recordListener = listener;
    }

    public void setRecordVisible(boolean visibility) {
        popup.setRecordVisible(visibility);
    }

    /**
     * Forgets the stored answer and unticks the checkbox, so the next showConfirm asks again.
     */
    public void reset() {
        alwaysRecord = false;
        recorded = false;
        popup.resetRecordChecked();
    }

    /**
     * @param record 该状态用来判定记录状态；
     */
    public interface RecordClickListener {
        void onClickByRecord(boolean record);
    }
}
