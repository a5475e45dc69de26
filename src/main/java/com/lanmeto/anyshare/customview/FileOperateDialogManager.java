/*
 * Builds one popup of file actions when constructed and reuses it for every show. Each row sends
 * its click to this object, which dismisses the popup before calling the matching
 * IFileOperateClickListener method. The show and every dismissal are reported to an optional
 * IFileOperateDialog. Either listener can be set at any time, because both are read only when
 * events happen.
 */
package com.lanmeto.anyshare.customview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.utils.SharedPreference;

import java.util.ArrayList;

/**
 * 文件列表右上角"+"弹出框：拍照、图片、视频、音频、文件上传，新建文件夹，超级表格
 */
public class FileOperateDialogManager implements View.OnClickListener {

    private Context context;
    private PopupWindow popupWindow;
    private IFileOperateClickListener clickListener;
    private IFileOperateDialog dialogListener;

    public FileOperateDialogManager(Context context) {
        this.context = context;
        // Inflated without a parent, so the popup takes its size from the layout's own
        // wrap-content measure.
        View view = View.inflate(context, R.layout.popup_cloud_top_more_option, null);
        view.findViewById(R.id.ll_upload_for_camero).setOnClickListener(this);
        view.findViewById(R.id.ll_upload_pic).setOnClickListener(this);
        view.findViewById(R.id.ll_upload_video).setOnClickListener(this);
        view.findViewById(R.id.ll_upload_audio).setOnClickListener(this);
        view.findViewById(R.id.ll_upload_file).setOnClickListener(this);
        view.findViewById(R.id.ll_create_an_folder).setOnClickListener(this);
        View superTable = view.findViewById(R.id.ll_chaojibiaoge);
        // The super-table row's visibility is read from preferences once, here, so a later change
        // to that setting appears only in a new manager.
        superTable.setVisibility(SharedPreference.getEnableChaojibiaoge() ? View.VISIBLE : View.GONE);
        superTable.setOnClickListener(this);
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable lets touches outside close the popup, as setOutsideTouchable
        // requests.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        // Fires for every dismissal: an outside touch, a back press, or closePopupWindow after a
        // row click.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dialogListener != null) {
                    dialogListener.onDismiss();
                }
            }
        });
    }

    public void showPopupWindow(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Places the popup's top-left corner at the anchor's bottom-right corner in screen
        // coordinates, e.g. an anchor at (900, 100) sized 48 by 48 gives (948, 148).
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
        if (dialogListener != null) {
            dialogListener.onShow();
        }
    }

    public void closePopupWindow() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void setFileOperateClickListener(IFileOperateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnFileOperateDialog(IFileOperateDialog dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View v) {
        // Closing first means the popup is gone even when no click listener is set or the listener
        // opens another screen.
        closePopupWindow();
        if (clickListener == null) {
            return;
        }
        // Each visible row maps to exactly one listener method; a view with no matching case is
        // ignored.
        switch (v.getId()) {
            case R.id.ll_upload_for_camero:
                clickListener.uploadCameraPic();
                break;
            case R.id.ll_upload_pic:
                clickListener.uploadImage();
                break;
            case R.id.ll_upload_video:
                clickListener.uploadVideo();
                break;
            case R.id.ll_upload_audio:
                clickListener.uploadAudio();
                break;
            case R.id.ll_upload_file:
                clickListener.uploadFile();
                break;
            case R.id.ll_create_an_folder:
                clickListener.createDirClick();
                break;
            case R.id.ll_chaojibiaoge:
                clickListener.chaojibiaoge();
                break;
        }
    }

    public interface IFileOperateClickListener {
        void uploadCameraPic();

        void uploadImage();

        void chaojibiaoge();

        void uploadFile();

        void uploadAudio();

        void uploadVideo();

        void chooseAllClick();

        void deleteFileClick(ANObjectItem item);

        void renameClick(String name, ANObjectItem item, int position);

        void deleteFileListClick(ArrayList<ANObjectItem> list);

        void createDirClick();
    }

    public interface IFileOperateDialog {
        void onDismiss();

        void onShow();
    }
}
