/*
 * Shows a bottom-anchored action menu for one or more selected recycle-bin entries and forwards
 * the tapped action to an OperateListener. show stores the selection, shows either the root-level
 * action row or the item-level row, fills the header from the selection and opens the window.
 * Every tap in either row, and the cancel text, ends in dismiss. The dismiss callback clears the
 * stored selection and notifies the listener. setListener must be called before show, because
 * show, onClick and the dismiss callback all call the listener with no null check.
 */
package com.lanmeto.personal.recyclebin.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.personal.R;
import com.lanmeto.personal.recyclebin.bean.RecycleDoc;

import java.util.ArrayList;
import java.util.Date;

public class RecycleOperatePopup implements View.OnClickListener {
    private PopupWindow popupWindow;
    private ArrayList<RecycleDoc> selectedDocs;
    private Context context;
    private View contentView, dateSizeLayout;
    private LinearLayout rootOperateLayout, operateLayout;
    private ASTextView restoreText, deleteText, clearRootText, cancelText, dateText, sizeText, attributeText, attributeRootText, fileNameText;
    private ImageView iconView;
    private OperateListener listener;

    public RecycleOperatePopup(Context mContext) {
        context = mContext;
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(context, R.layout.module_personal_layout_recyclebin_window, null);
        fileNameText = contentView.findViewById(R.id.tv_filename);
        iconView = contentView.findViewById(R.id.iv_icon);
        dateText = contentView.findViewById(R.id.tv_date);
        sizeText = contentView.findViewById(R.id.tv_size);
        cancelText = contentView.findViewById(R.id.tv_cancel);
        clearRootText = contentView.findViewById(R.id.tv_clear_root);
        attributeRootText = contentView.findViewById(R.id.tv_attribute_root);
        restoreText = contentView.findViewById(R.id.tv_restore);
        deleteText = contentView.findViewById(R.id.tv_delete);
        attributeText = contentView.findViewById(R.id.tv_attribute);
        rootOperateLayout = contentView.findViewById(R.id.ll_recyclebin_operate_root);
        operateLayout = contentView.findViewById(R.id.ll_recyclebin_operate);
        cancelText.setOnClickListener(this);
        dateSizeLayout = contentView.findViewById(R.id.rl_date_size);
        // Every child of both action rows is cast to ASTextView and routed to onClick, so these
        // layouts may hold only ASTextView children. onClick tells them apart by view id.
        for (int i = 0; i < rootOperateLayout.getChildCount(); i++) {
            ((ASTextView) rootOperateLayout.getChildAt(i)).setOnClickListener(this);
        }
        for (int i = 0; i < operateLayout.getChildCount(); i++) {
            ((ASTextView) operateLayout.getChildAt(i)).setOnClickListener(this);
        }
        popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, true);
        // 控制点击外部可以dismiss
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 完全透明
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(R.style.popwindow_frombottom_animation);
        // The selection is cleared here rather than in onClick. onClick calls the listener first
        // and dismisses afterwards, so handlers still receive the list before it is dropped.
        popupWindow.setOnDismissListener(() -> {
            selectedDocs = null;
            listener.onDismiss();
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    public void setListener(OperateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
        } else if (id == R.id.tv_clear_root) {
            listener.onClear(selectedDocs);
        } else if (id == R.id.tv_attribute_root) {
            listener.onAttribute(selectedDocs);
        } else if (id == R.id.tv_restore) {
            listener.onRestore(selectedDocs);
        } else if (id == R.id.tv_delete) {
            listener.onDelete(selectedDocs);
        } else if (id == R.id.tv_attribute) {
            listener.onAttribute(selectedDocs);
        }
        popupWindow.dismiss();
    }

    /**
     * selectedDocs must hold at least one entry, because the single-selection branch reads index
     * 0.
     */
    public void show(View parent, boolean isRootLevel, ArrayList<RecycleDoc> selectedDocs) {
        this.selectedDocs = selectedDocs;
        rootOperateLayout.setVisibility(isRootLevel ? View.VISIBLE : View.GONE);
        operateLayout.setVisibility(isRootLevel ? View.GONE : View.VISIBLE);
        // With more than one entry, clear is disabled and the header becomes a count. Entries with
        // size -1 or lower count as folders and the rest as files. For example, 3 files give the
        // count followed by pop_file_checked. 2 files and 1 folder give pop_documents_checked
        // formatted with 3.
        if (selectedDocs.size() > 1) {
            // 多选
            setClearEnabled(false);
            int fileNum = 0, folderNum = 0;
            for (RecycleDoc doc : selectedDocs) {
                if (doc.size > -1) {
                    fileNum++;
                } else {
                    folderNum++;
                }
            }
            if (fileNum > 0 && folderNum == 0){
                fileNameText.setText(selectedDocs.size()+ ValuesUtil.getString(R.string.pop_file_checked));
            }else if (fileNum == 0 && folderNum > 0){
                fileNameText.setText(ValuesUtil.getFormatString(R.string.pop_folder_checked, selectedDocs.size()));
            }else {
                fileNameText.setText(ValuesUtil.getFormatString(R.string.pop_documents_checked, selectedDocs.size()));
            }

            dateSizeLayout.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        } else {
            // 单选
            setClearEnabled(true);
            iconView.setVisibility(View.VISIBLE);
            dateSizeLayout.setVisibility(View.VISIBLE);
            RecycleDoc selectedDoc = selectedDocs.get(0);
            // At root level the entry gets the recycle bin icon, its docname, and its type name in
            // the date slot. Below root, the icon is chosen from the name and from whether size is
            // -1, which marks a folder.
            iconView.setImageResource(isRootLevel ? R.drawable.icon_recyclebin : SdcardFileUtil.getFileDrawable(selectedDoc.name, selectedDoc.size == -1));
            fileNameText.setText(isRootLevel ? selectedDoc.docname : selectedDoc.name);
            if (isRootLevel) {
                dateText.setText(selectedDoc.getTypename());
                sizeText.setText("");
            } else {
                // modified is divided by 1000 before it goes into Date, which takes milliseconds.
                // A modified of 0 leaves the date blank, and a size of -1 (a folder) leaves the
                // size blank.
                dateText.setText((selectedDoc.modified == 0) ? "" : (TimeUtil.getStandardTime(new Date(selectedDoc.modified / 1000))));
                sizeText.setText((selectedDoc.size != -1) ? SdcardFileUtil.FormetFileSize(selectedDoc.size) : "");
            }
        }
        popupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
        listener.onShow();
    }

    /**
     * Enables or greys out the root-level clear action by switching its icon, text colour and
     * enabled state together. setBounds is needed because setCompoundDrawables draws at the
     * drawable's current bounds, which would otherwise be empty and hide the icon.
     */
    private void setClearEnabled(boolean isClearEnabled) {
        Drawable drawable = ValuesUtil.getDrawableId(isClearEnabled ? R.drawable.icon_recyclebin_clear : R.drawable.icon_recyclebin_clear_gray);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        clearRootText.setCompoundDrawables(null, drawable, null, null);
        clearRootText.setTextColor(ValuesUtil.getColor(isClearEnabled ? R.color.black_333333 : R.color.gray_999999));
        clearRootText.setEnabled(isClearEnabled);
    }

    /**
     * onShow follows each show, and onDismiss follows every close, whether by an action, cancel or
     * an outside touch.
     */
    public interface OperateListener {

        //菜单关闭后的回调
        void onDismiss();

        void onShow();

        void onClear(ArrayList<RecycleDoc> selectedDocs);

        void onAttribute(ArrayList<RecycleDoc> selectedDocs);

        void onRestore(ArrayList<RecycleDoc> selectedDocs);

        void onDelete(ArrayList<RecycleDoc> selectedDocs);
    }
}
