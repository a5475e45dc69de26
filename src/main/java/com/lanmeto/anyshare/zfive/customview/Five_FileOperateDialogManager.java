/*
 * Builds an options popup plus rename, create-folder and delete dialogs, checks names locally, and
 * hands every accepted action to a FileOperateListener that does the actual work. The constructor
 * inflates the popup once. showPopup places it beside an anchor and reports show and dismiss to a
 * PopupStateListener, and taps on its rows arrive in onClick, which either calls the listener or
 * opens the create-folder dialog. Dialog buttons call the same listener, and each call site skips
 * the call when no listener is set. The class also holds the permission and end-time values that
 * the share dialog listeners in this package read and write.
 */
package com.lanmeto.anyshare.zfive.customview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 全局管理展示弹出框
 */
public class Five_FileOperateDialogManager implements View.OnClickListener {
    /**
     * Rejects a whole insertion when any character of it falls in the pattern's ranges: returning
     * "" discards the new text, while returning null keeps it unchanged. The matcher scans all of
     * source, so pasting "ab" followed by one matching character drops all three characters, not
     * only the last one.
     */
    private static InputFilter emojiFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                return "";
            }
            return null;
        }

    };

    /**
     * Shared by both name dialogs; setFilters replaces any filters the EditText already had with
     * this single one.
     */
    public static InputFilter[] inputFilters = new InputFilter[]{emojiFilter};


    /**
     * May stay null; every use in this class checks it first, so validated actions are then simply
     * dropped.
     */
    public FileOperateListener listener;
    Context context;
    private PopupWindow popupWindow;
    private LinearLayout cameraLayout;
    private LinearLayout picLayout;
    private LinearLayout videoLayout;
    private LinearLayout audioLayout;
    private LinearLayout fileLayout;
    private LinearLayout folderLayout;
    private LinearLayout superTableLayout;

    /**
     * showPopup calls this directly on both show and dismiss, so it must be set with
     * setDismissListener before the first showPopup.
     */
    private PopupStateListener dismissListener;

    public Five_FileOperateDialogManager(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Inflates the popup once per manager, routes every option row to this class's onClick, and
     * creates the PopupWindow that showPopup and dismissPopup reuse.
     */
    private void initViews() {
        View view = View.inflate(context, R.layout.zfive_popup_cloud_top_more_option, null);

        cameraLayout = view.findViewById(R.id.ll_upload_for_camero);
        cameraLayout.setOnClickListener(this);
        picLayout = view.findViewById(R.id.ll_upload_pic);
        picLayout.setOnClickListener(this);

        videoLayout = view.findViewById(R.id.ll_upload_video);
        videoLayout.setOnClickListener(this);

        audioLayout = view.findViewById(R.id.ll_upload_audio);
        audioLayout.setOnClickListener(this);

        fileLayout = view.findViewById(R.id.ll_upload_file);
        fileLayout.setOnClickListener(this);

        folderLayout = view.findViewById(R.id.ll_create_an_folder);
        folderLayout.setOnClickListener(this);

        superTableLayout = view.findViewById(R.id.ll_chaojibiaoge);
        // The table row's visibility is read from preferences only here, so a changed preference
        // only shows up in a newly constructed manager.
        superTableLayout.setVisibility(AppPreferences.isEnableChaojibiaoge(context) ? View.VISIBLE : View.GONE);
        superTableLayout.setOnClickListener(this);

        // The last argument makes the window focusable, so it takes key and touch focus while
        // shown.
        popupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A background drawable is needed for outside taps and the back key to close the window; a
        // default ColorDrawable has color 0, so nothing visible is drawn.
        ColorDrawable dw = new ColorDrawable();
        popupWindow.setBackgroundDrawable(dw);
    }

    /**
     * Places the popup's top-left corner at the anchor's bottom-right corner in screen
     * coordinates, because NO_GRAVITY makes x and y offsets from the screen's top-left.
     */
    public void showPopup(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        PopupWindow popupWindow = this.popupWindow;
        //x,y为偏移量
        int x = location[0] + anchor.getWidth();
        // Example: an anchor at screen position (900, 100), sized 120 by 80, puts the popup at
        // (1020, 180).
        int y = location[1] + anchor.getHeight();
        if (!(popupWindow instanceof PopupWindow)) {
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        } else {
            VdsAgent.showAtLocation(popupWindow, anchor, Gravity.NO_GRAVITY, x, y);
        }
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focus and outside-touch changes on a window that is already showing only take effect
        // after update().
        popupWindow.update();

        // Registered again on every call, replacing the previous listener; it forwards any close,
        // whether from an outside tap, the back key or dismissPopup, to dismissListener.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener.onDismiss();
            }
        });
        // onShow fires only if the window really came up.
        if (popupWindow.isShowing()) {
            dismissListener.onShow();
        }
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Opens a dialog prefilled with the item's current name. OK checks the trimmed text and, only
     * when it passes, hands it to renameItem with the caller's position and closes the dialog. On
     * failure it shows a toast, and this handler does not close the dialog.
     */
    public void showRenameDialog(final Five_ANObjectItem item, final int position) {
        View view = View.inflate(context, R.layout.zfive_create_file_view, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_create_file_name);
        editText.setFilters(inputFilters);
        editText.setText(item.docname);
        // Moves the cursor to the end of the prefilled name.
        editText.setSelection(("" + editText.getText()).length());
        CommonDialog.Builder builder = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, view);
        builder.setMessage("");
        builder.setTitle(ResourceUtil.getString(R.string.file_rename, context));
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Focus and the soft keyboard are requested 100 ms after the dialog reports it is
                // shown, not inside onShow itself.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        editText.requestFocus();
                        InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    }
                }, 100);
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
                DeviceUtils.hideSoftInput(editText, context);
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Checks run in order: empty, unchanged, trailing dot. The unchanged check is
                // exact and case-sensitive, so renaming "a.txt" to " a.txt " is rejected after
                // trimming, while "A.txt" passes.
                String fileName = ("" + editText.getText()).trim();
                if (fileName.isEmpty()) {
                    ToastUtils2.showResourceToast(context, R.string.operate_name_can_not_empty);
                } else if (item.docname.equals(fileName)) {
                    ToastUtils2.showResourceToast(context, R.string.operate_name_can_not_same);
                } else if (fileName.endsWith(".")) {
                    // A size of -1 is how this class tells a folder from a file, and it picks the
                    // matching trailing-dot message.
                    if (item.size == -1) {
                        ToastUtils2.showResourceToast(context, R.string.folder_name_cannot_endwith_point);
                    } else {
                        ToastUtils2.showResourceToast(context, R.string.file_name_cannot_endwith_point);
                    }
                } else {
                    if (listener != null) {
                        listener.renameItem(fileName, item, position);
                    }
                    DeviceUtils.hideSoftInput(editText, context);
                    dialog.dismiss();
                }
            }

        });
        builder.create().show();
    }

    public void showCreateFolderDialog() {
        View view = View.inflate(context, R.layout.zfive_create_file_view, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_create_file_name);
        editText.setFilters(inputFilters);
        // The field starts empty, so this puts the cursor at position 0.
        editText.setSelection(("" + editText.getText()).length());
        CommonDialog.Builder builder = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, view);
        builder.setMessage("");

        builder.setTitle(ResourceUtil.getString(R.string.new_folder, context));
        // Unlike the rename dialog, focus and the keyboard are requested at once inside onShow.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        });
        builder.setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                DeviceUtils.hideSoftInput(editText, context);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.dialog_button_sure, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Only emptiness and a trailing dot are checked here; names are not compared with
                // existing ones, so any duplicate handling falls to createFolder.
                String name = ("" + editText.getText()).trim();
                if (name.isEmpty()) {
                    ToastUtils2.showResourceToast(context, R.string.file_name_can_not_empty);
                } else if (name.endsWith(".")) {
                    ToastUtils2.showResourceToast(context, R.string.folder_name_cannot_endwith_point);
                } else {
                    if (listener != null) {
                        listener.createFolder(name);
                    }
                    DeviceUtils.hideSoftInput(editText, context);
                    dialog.dismiss();
                }
            }

        });

        builder.create().show();
    }

    /**
     * Asks for confirmation before deleting one item or a list. item chooses the message text, and
     * list, when non-null, chooses which listener method runs on OK.
     */
    public void showDeleteDialog(final Five_ANObjectItem item, final ArrayList<Five_ANObjectItem> list) {
        String fileName = null;
        String message = ResourceUtil.getString(R.string.delete_choose_file, context);//格式化删除文本

        // With a null item the multi-item text is used and fileName stays null; String.format
        // ignores arguments beyond the placeholders the format contains.
        if (item != null) {
            fileName = item.docname;
            message = ResourceUtil.getString(R.string.delete_choose_onefile, context);//格式化删除文本默认是文件

            // A size of -1 marks a folder and switches to the folder wording.
            if (item.size == -1) {
                message = ResourceUtil.getString(R.string.delete_choose_onefolder, context);
            }
        }
        String messageText = String.format(message, fileName);
        CommonDialog.Builder builder = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, null);
        builder.setMessage(messageText);

        builder.setTitle(ResourceUtil.getString(R.string.delete_file, context));
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context), new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(final DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // Without a listener, or with no network, nothing is deleted and the dialog just
                // closes. When both list and item are given, the list is used.
                if (listener != null) {
                    if (NetworkUtils2.isNetworkAvailable(context)) {
                        if (list != null) {
                            listener.deleteFileListClick(list);
                        } else {
                            listener.deleteSingleItem(item);
                        }

                    } else{
                        dialog.dismiss();
                    }
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Share permission as a bit set built by updatePermission: 1 preview, 2 download, 4 upload, so
     * the starting value 3 means preview plus download. ShareAccessClickListener reads it right
     * after each update.
     */
    int permission = 3;

    /**
     * Expects at least three boxes in the order preview, download, upload; fewer throws
     * ArrayIndexOutOfBoundsException. Download counts only when preview is checked: boxes (false,
     * true, false) give 0, and (true, false, true) give 1 + 4 = 5.
     */
    void updatePermission(CheckBox... checkBoxes) {
        if (checkBoxes[0].isChecked()) {
            if (checkBoxes[1].isChecked()) {
                if (checkBoxes[2].isChecked()) {
                    permission = 7; //预览下载上传
                } else {
                    permission = 3;   //预览下载
                }
            } else {
                if (checkBoxes[2].isChecked()) {
                    permission = 5; //预览上传
                } else {
                    permission = 1;  //只预览
                }
            }
        } else {
            if (checkBoxes[2].isChecked()) {
                permission = 4; //只上传
            } else {
                permission = 0;  //不可访问
            }
        }

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Create-folder closes the popup before opening its dialog even when no listener is set.
        // The camera row calls the listener but leaves the popup open, and the other rows close it
        // only when a listener is set.
        switch (v.getId()) {
            case R.id.ll_create_an_folder:
                popupWindow.dismiss();
                showCreateFolderDialog();
                break;
            case R.id.ll_upload_for_camero:
                if (listener != null) {
                    listener.uploadCameraPic();
                }
                break;
            case R.id.ll_upload_file:
                if (listener != null) {
                    listener.uploadFile();
                    popupWindow.dismiss();

                }
                break;
            case R.id.ll_upload_pic:
                if (listener != null) {
                    listener.uploadImage();
                    popupWindow.dismiss();

                }
                break;
            case R.id.ll_upload_audio:
                if (listener != null) {
                    listener.uploadAudio();
                    popupWindow.dismiss();

                }
                break;
            case R.id.ll_upload_video:
                if (listener != null) {
                    listener.uploadVideo();
                    popupWindow.dismiss();
                }
                break;
            case R.id.ll_chaojibiaoge:
                if (listener != null) {
                    listener.chaojibiaoge();
                    popupWindow.dismiss();
                }
                break;
            default:
                break;
        }
    }

    public void setListener(FileOperateListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(PopupStateListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Actions the manager hands off after its local checks; it does no uploading, renaming or
     * deleting itself.
     */
    public interface FileOperateListener {
        void uploadCameraPic();

        void uploadImage();

        void uploadVideo();

        void uploadAudio();

        void uploadFile();

        void createFolder(String foldername);

        /**
         * position is passed through unchanged from showRenameDialog.
         */
        void renameItem(String newName, Five_ANObjectItem item, int position);

        void deleteSingleItem(Five_ANObjectItem item);

        /**
         * Called instead of deleteSingleItem whenever showDeleteDialog received a non-null list.
         */
        void deleteFileListClick(ArrayList<Five_ANObjectItem> list);

        void chaojibiaoge();

        void chooseAllClick();
    }

    /**
     * Told when the popup is really shown, and each time it closes.
     */
    public interface PopupStateListener {

        void onShow();

        void onDismiss();
    }

    /**
     * Share end time that ShareEndTimeClickListener multiplies by 1000 when sending it through
     * modifyLink.
     */
    long endTime;
}
