/*
 * Shows the files to be uploaded as rows, each with an icon, a name and a rename button, backed
 * directly by the list passed to the constructor. Tapping rename opens a dialog that filters typed
 * characters, checks the new name and, if it passes, hands the name and the row position to
 * renameCallback. The adapter never changes the list itself, so the callback owner must update it
 * and refresh the view.
 */
package com.lanmeto.anyshare.shareupload;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.thread.MainThread;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareUploadAdapter extends BaseAdapter {

    /**
     * Rejects a whole insertion by returning an empty string when any character of the inserted
     * source falls in the pattern's ranges; returning null keeps the input as typed.
     */
    private static InputFilter ILLEGAL_EMOJI_FILTER = new InputFilter() {

        Pattern pattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher matcher = pattern.matcher(source);
            if (matcher.find()) {
                return "";
            }
            return null;
        }
    };

    public static InputFilter[] EMOJI_FILTERS = new InputFilter[] { ILLEGAL_EMOJI_FILTER };

    public Context context;
    public ArrayList<UploadFileInfo> fileInfos;
    public RenameCallback renameCallback;

    public ShareUploadAdapter(Context context, ArrayList<UploadFileInfo> infos) {
        this.context = context;
        this.fileInfos = infos;
    }

    public void setRenameCallback(RenameCallback renameCallback) {
        this.renameCallback = renameCallback;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, because the size is read directly.
        return fileInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return fileInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ShareUploadAdapter.ViewHolder holder = null;

        // Rows are recycled: a new row is inflated, and gets its ViewHolder as a tag, only when no
        // recycled view is passed in.
        if(convertView == null){
            convertView = View.inflate(context,
                    R.layout.share_upload_adapter_item,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        UploadFileInfo info = fileInfos.get(position);

        // The icon is chosen from the file name, so a rename also changes the icon once the list
        // refreshes.
        int fileDrawable = SdcardFileUtil.getFileDrawable(info.name,false);
        holder.icon.setImageResource(fileDrawable);
        holder.fileName.setText(info.name);
        // The listener is set again on each bind, so a recycled row renames the item at its
        // current position.
        holder.renameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRenameDialog(info,position);

            }
        });

        return convertView;
    }

    public void showRenameDialog(UploadFileInfo info,int position) {
        View contentView = View.inflate(context, R.layout.module_personal_create_file_view,null);

        EditText createFolderName = contentView.findViewById(R.id.et_create_file_name);
        createFolderName.setFilters(EMOJI_FILTERS);
        createFolderName.setText(info.name);
        // Puts the cursor at the end of the current name.
        createFolderName.setSelection(("" + createFolderName.getText()).length());

        NormalDialog.Builder dialogBuilder = new NormalDialog.Builder(context, -1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, contentView);
        dialogBuilder.setMessage("");
        dialogBuilder.setTitle(ValuesUtil.getString(R.string.file_rename));
        // Focus and the keyboard are requested 100 ms after the dialog shows.
        dialogBuilder.setOnShowListener((DialogInterface.OnShowListener) dialog -> MainThread.runOnMainThreadDelayed(() -> {
            createFolderName.requestFocus();
            SystemUtil.showTheInputMethodManager(createFolderName);
        }, 100L));
        dialogBuilder.setNegativeButton(ValuesUtil.getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
            SystemUtil.hideInputMethodManager(createFolderName,context);
        });
        // Checks run in order on the trimmed text: empty, unchanged, ending with a dot, then the
        // legality rule. For example, "a.txt " for a file named "a.txt" trims to the same name and
        // is rejected. On any failure the dialog stays open.
        dialogBuilder.setPositiveButton(ValuesUtil.getString(R.string.ok), (dialog, which) -> {
            String folderName = createFolderName.getText() + "";
            folderName = folderName.trim();
            if (folderName.isEmpty()) {
                ToastUtils.showMessage(R.string.operate_name_can_not_empty);
            } else if (info.name.equals(folderName)) {
                ToastUtils.showMessage(R.string.operate_name_can_not_same);
            }else if(folderName.endsWith(".")){
                ToastUtils.showMessage(R.string.file_name_cannot_endwith_point);
            }else{
                if (!PublicStaticMethod.isFileNamesLegal(folderName)) {
                    ToastUtils.showMessage(R.string.illegal_filename);
                    return;
                }

                // Only a name that passes every check reaches the callback, and only then is the
                // keyboard hidden and the dialog dismissed.
                if(renameCallback!=null){
                    renameCallback.onRename(folderName,position);
                }
                SystemUtil.hideInputMethodManager(createFolderName,context);
                dialog.dismiss();
            }
        });
        dialogBuilder.create().show();
    }

    public class ViewHolder{
        private ImageView icon;
        private ASTextView fileName;
        private ASTextView renameButton;


        private ViewHolder(View v){
            icon = v.findViewById(R.id.iv_icon);
            fileName = v.findViewById(R.id.tv_file_name);
            renameButton = v.findViewById(R.id.tv_file_rename);
        }
    }

    public interface RenameCallback{
        void onRename(String name,int index);
    }
}
