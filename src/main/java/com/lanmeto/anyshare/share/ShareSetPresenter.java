/*
 * Builds and shows the dialogs a share-settings screen uses to edit a link's access permission,
 * expiry date and access-count limit, checking each choice against the admin limits held in a
 * Five_ExternalLinkInfo. Each dialog reads its starting value from the shared linkSetInfo and, on
 * an accepted OK, writes the value back, updates the caller's label view and enables saveButton;
 * the permission and access-count dialogs restore the old value and show a toast when a choice
 * exceeds the limit. Permission codes equal sums of preview 1, download 2 and upload 4 (1, 3, 4,
 * 5, 7), are built from check boxes by updatePermFromBoxes and are tested by
 * isPermExceedingAllowed. showUnsavedChangesDialog stands apart and can finish the owning
 * activity.
 */
package com.lanmeto.anyshare.share;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.share.bean.Five_LinkSetInfo;
import com.lanmeto.anyshare.zfive.share.ui.Five_ShareSetActivity;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.util.DeviceUtils;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Builds the share-link setting dialogs for perm, expiry date and access count, writes the results
 * into linkSetInfo and enables the Save button when a value is accepted.
 */
public class ShareSetPresenter {
    private final static String TAG = "Five_ShareSetPresenter";
    /**
     * Used to inflate layouts, read strings and colors, show toasts and reach the input method
     * service in every dialog.
     */
    private Context context;
    private Five_ShareSetActivity activity;
    /**
     * Shared state for all dialogs: each reads its initial value here and writes its accepted
     * result back, so the owning activity sees the edits only through this object.
     */
    private Five_LinkSetInfo linkSetInfo;
    /**
     * Enabled by every accepted choice and never disabled in this class, so it stays enabled once
     * any dialog has accepted a value.
     */
    private Five_ASTextView saveButton;

    /**
     * Only stores the references; no dialog is built until one of the show methods is called.
     */
    public ShareSetPresenter(Five_ShareSetActivity activity, Context context, Five_LinkSetInfo linkSetInfo, Five_ASTextView saveButton) {
        this.activity = activity;
        this.context = context;
        this.linkSetInfo = linkSetInfo;
        this.saveButton = saveButton;
    }

    /**
     * fileSize -1 marks a folder, which is the only case where upload is forced visible. Data
     * flows from the admin limits and the link's own perm to box visibility, from linkSetInfo to
     * the initial checks, and from the boxes back into linkSetInfo on OK.
     */
    public void showPermissionDialog( final Five_ExternalLinkInfo externalLinkInfo,
                                      final Five_LinkInfo linkInfo, final Five_ASTextView textView, final long fileSize) {
        View inflate = View.inflate(context, R.layout.zfive_visit_perm, null);
        final RadioGroup rgPerm = inflate.findViewById(R.id.rg_visit_perm_rg);
        final CheckBox cbPreview = (CheckBox) inflate.findViewById(R.id.rb_preview);
        final CheckBox cbDown = (CheckBox) inflate.findViewById(R.id.rb_download);
        final CheckBox cbUpload = (CheckBox) inflate.findViewById(R.id.rb_upload);
        final TextView tvPreview = (TextView) inflate.findViewById(R.id.tv_preview);
        final TextView tvDown = (TextView) inflate.findViewById(R.id.tv_down);
        final TextView tvUpload = (TextView) inflate.findViewById(R.id.tv_upload);
        // Snapshot used to roll linkSetInfo back when OK produces no permission or one the admin
        // does not allow.
        final int originPerm = linkSetInfo.getPerm();


        // Upload is forced visible only for a folder (size -1); otherwise it keeps the
        // layout's visibility.
        if (fileSize == -1) {// folder
            tvUpload.setVisibility(View.VISIBLE);
            cbUpload.setVisibility(View.VISIBLE);
        }

        // Hides the boxes that the admin code and the link's own perm do not both permit. For
        // example, allowperm 1 with link perm 3 hides only upload, leaving preview and download.
        // An allowperm of 7 or any unlisted value hides nothing.
        switch (externalLinkInfo.getAllowperm()) {
            case 1://文件只能预览
                if (linkInfo.getPerm() == 1) {
                    tvUpload.setVisibility(View.GONE);
                    cbUpload.setVisibility(View.GONE);
                    tvDown.setVisibility(View.GONE);
                    cbDown.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 3) {
                    tvUpload.setVisibility(View.GONE);
                    cbUpload.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 5 || linkInfo.getPerm() == 4) {
                    tvDown.setVisibility(View.GONE);
                    cbDown.setVisibility(View.GONE);
                }
                break;
            case 3://文件可以预览、下载
                if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 3) {
                    tvUpload.setVisibility(View.GONE);
                    cbUpload.setVisibility(View.GONE);
                }
                break;
            case 4://文件只能上传
                if (linkInfo.getPerm() == 4) {
                    tvPreview.setVisibility(View.GONE);
                    cbPreview.setVisibility(View.GONE);
                    tvDown.setVisibility(View.GONE);
                    cbDown.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 5) {
                    tvDown.setVisibility(View.GONE);
                    cbDown.setVisibility(View.GONE);
                }
                break;
            case 5://文件能预览、上传
                if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 4 || linkInfo.getPerm() == 5) {
                    tvDown.setVisibility(View.GONE);
                    cbDown.setVisibility(View.GONE);
                }
                break;
            case 7://不做限制
                break;
        }

        // Pre-checks the boxes from the current code; 0 or an unlisted value leaves all unchecked.
        // This runs before the change listeners are attached, so the presets never trigger the
        // toast or box-coupling logic below.
        switch (this.linkSetInfo.getPerm()) {
            case 1:
                cbPreview.setChecked(true);//预览
                break;
            case 3:
                cbPreview.setChecked(true);//预览
                cbDown.setChecked(true);//下载
                break;
            case 4:
                cbUpload.setChecked(true);//上传
                break;
            case 5:
                cbPreview.setChecked(true);//预览
                cbUpload.setChecked(true);//上传
                break;
            case 7:
                cbPreview.setChecked(true);//预览
                cbDown.setChecked(true);//下载
                cbUpload.setChecked(true);//上传
                break;
            default:
                break;
        }

        // Computed once and captured by the button handler and all three box listeners; an empty
        // result selects the generic "nothing can be set" toast instead of the formatted one.
        String readPerm = getPermissionText(externalLinkInfo, fileSize);

        final CommonDialog.Builder builder = new CommonDialog.Builder(context, 1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, inflate);
        builder
                .setMessage("");
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hidden boxes count as unchecked here, so a box that was pre-checked but
                        // then hidden adds nothing to the new code.
                        updatePermFromBoxes(cbPreview, cbDown, cbUpload);

                        // No usable box was checked: the old code is restored and the handler
                        // returns before saveButton or the label is touched.
                        if (linkSetInfo.getPerm() == 0) {
                            linkSetInfo.setPerm(originPerm);
                            return;
                        }

                        // Example: allowperm 3 with preview and upload checked gives code 5, which
                        // is greater than 3, so it is rejected, the old code is restored and the
                        // toast lists what the admin allows.
                        if (isPermExceedingAllowed(externalLinkInfo)) {
                            linkSetInfo.setPerm(originPerm);
                            if (readPerm.length() == 0)
                                ToastUtils2.showToastSafely(context, R.string.share_no_share_can_set_permission);
                            else
                                ToastUtils2.showToast(context, String.format(ResourceUtil.getString(R.string.share_admin_limit_can_access_permission, context), readPerm));
                            return;
                        }
                        // Reached only with an accepted perm; enables the Save button and shows
                        // the matching label.
                        saveButton.setEnabled(true);
                        // Label text follows the accepted code; the unlisted default leaves the
                        // label unchanged.
                        switch (linkSetInfo.getPerm()) {
                            case 1:
                                textView.setText(ResourceUtil.getString(R.string.share_access_permission_only_preview, context));
                                break;
                            case 3:
                                textView.setText(ResourceUtil.getString(R.string.share_access_permission_default, context));
                                break;
                            case 4:
                                textView.setText(ResourceUtil.getString(R.string.share_access_permission_upload, context));
                                break;
                            case 5:
                                textView.setText(ResourceUtil.getString(R.string.share_access_permission_preview_upload, context));
                                break;
                            case 7:
                                textView.setText(ResourceUtil.getString(R.string.share_access_permission_preview_download_upload, context));
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();

                    }
                });
        builder.create().show();
        // Sets the initial OK color from the preset checks: blue when at least one box is checked,
        // gray when none is. The listeners below repeat this after every change.
        if (cbPreview.isChecked() || cbDown.isChecked() || cbUpload.isChecked()) {
            builder.setPositiveTextColor(ResourceUtil.getColor(R.color.blue_007FFA, context));
        } else {
            builder.setPositiveTextColor(ResourceUtil.getColor(R.color.gray_767578, context));
        }
        // With allowperm 4, checking preview is undone at once and a toast is shown; that inner
        // setChecked(false) re-enters this listener with isChecked false. Unchecking preview also
        // clears download, because no permission code has download without preview.
        cbPreview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (externalLinkInfo.getAllowperm() == 4) {
                    if (isChecked) {
                        cbPreview.setChecked(false);
                        if (readPerm.length() == 0)
                            ToastUtils2.showToastSafely(context, R.string.share_no_share_can_set_permission);
                        else
                            ToastUtils2.showToast(context, String.format(ResourceUtil.getString(R.string.share_admin_limit_can_access_permission, context), readPerm));
                    }
                }
                if (!isChecked) {
                    cbDown.setChecked(false);
                }
                // Recolors OK so it reads gray whenever no box is left checked.
                if (!cbPreview.isChecked() && !cbDown.isChecked() && !cbUpload.isChecked()) {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.gray_767578, context));
                } else {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.blue_007FFA, context));
                }
            }
        });
        // Download is refused for allowperm 1, 4 and 5. Checking download also checks preview, so
        // the pair always maps to code 3 or 7 in updatePermFromBoxes.
        cbDown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (externalLinkInfo.getAllowperm() == 1 || externalLinkInfo.getAllowperm() == 4 || externalLinkInfo.getAllowperm() == 5) {
                    if (isChecked) {
                        cbDown.setChecked(false);
                        if (readPerm.length() == 0)
                            ToastUtils2.showToastSafely(context, R.string.share_no_share_can_set_permission);
                        else
                            ToastUtils2.showToast(context, String.format(ResourceUtil.getString(R.string.share_admin_limit_can_access_permission, context), readPerm));
                    }
                }
                if (isChecked) {
                    cbPreview.setChecked(true);
                }
                if (!cbPreview.isChecked() && !cbDown.isChecked() && !cbUpload.isChecked()) {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.gray_767578, context));
                } else {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.blue_007FFA, context));
                }
            }
        });
        // Upload is refused for allowperm 1 and 3. Unlike the other two boxes, upload is not
        // coupled to any other box.
        cbUpload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (externalLinkInfo.getAllowperm() == 1 || externalLinkInfo.getAllowperm() == 3) {
                    if (isChecked) {
                        cbUpload.setChecked(false);
                        if (readPerm.length() == 0)
                            ToastUtils2.showToastSafely(context, R.string.share_no_share_can_set_permission);
                        else
                            ToastUtils2.showToast(context, String.format(ResourceUtil.getString(R.string.share_admin_limit_can_access_permission, context), readPerm));
                    }
                }
                if (!cbPreview.isChecked() && !cbDown.isChecked() && !cbUpload.isChecked()) {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.gray_767578, context));
                } else {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.blue_007FFA, context));
                }
            }
        });
    }

    /**
     * The picker is bounded from today up to the admin's maximum, and OK always accepts the picked
     * day without a further limit check.
     */
    public void showTimeLimitDialog(final Five_ExternalLinkInfo limitInfo,
                                    final Five_LinkInfo linkInfo, final Five_ASTextView textView) {
        // One-element array so the anonymous date listener can update the chosen moment; it starts
        // as the stored end time.
        final long[] time = {linkSetInfo.getEndtime()};
        View inflate = View.inflate(context, R.layout.zfive_time_limit, null);
        DatePicker datePicker = (DatePicker) inflate.findViewById(R.id.dp_Picker);
        // DateUtils months are used as 1-based here: init passes month - 1 to the 0-based
        // DatePicker and the listener adds 1 back.
        int year = DateUtils.getYear(new Date(linkSetInfo.getEndtime()));
        int month = DateUtils.getMonth(new Date(linkSetInfo.getEndtime()));
        int day = DateUtils.getDayOfMonth(new Date(linkSetInfo.getEndtime()));
        Calendar currentTime = Calendar.getInstance();
        // 86400000 is milliseconds per day. The L suffix keeps the product in long: 30 days gives
        // 2,592,000,000, which is above Integer.MAX_VALUE (2,147,483,647).
        long endDateTime = currentTime.getTimeInMillis() + limitInfo.getAllowexpiredays() * 86400000L;
        try {
            // Any exception from setting the bounds is printed and ignored, leaving the picker
            // with whatever bounds it already had.
            datePicker.setMinDate(Calendar.getInstance().getTimeInMillis());
            if (limitInfo.isLimitexpiredays())
                datePicker.setMaxDate(endDateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored end beyond the allowed maximum is pulled back to the end of that maximum day,
        // so pressing OK without touching the picker saves the clamped date. This runs only when
        // isLimitexpiredays is set.
        if (limitInfo.isLimitexpiredays() && linkSetInfo.getEndtime() > endDateTime) {
            year = DateUtils.getYear(new Date(endDateTime));
            month = DateUtils.getMonth(new Date(endDateTime));
            day = DateUtils.getDayOfMonth(new Date(endDateTime));
            time[0] = DateUtils.endOfDayMillis(year, month, day);
        }

        // The listener stores the end of each newly picked day, so the saved time always covers
        // the whole chosen day.
        datePicker.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                time[0] = DateUtils.endOfDayMillis(year, monthOfYear + 1, dayOfMonth);
            }
        });

        final CommonDialog.Builder builder = new CommonDialog.Builder(context, 1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, inflate);
        builder
                .setMessage("");


        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Save is enabled even when the date was not changed.
                        saveButton.setEnabled(true);
                        int chooseYear = DateUtils.getYear(new Date(time[0]));
                        int chooseMonth = DateUtils.getMonth(new Date(time[0]));
                        int chooseDay = DateUtils.getDayOfMonth(new Date(time[0]));
                        // Label is year-month-day without zero padding; for example, month 3
                        // appears as 3, not 03.
                        textView.setText(chooseYear + "-" + chooseMonth + "-" + chooseDay);
                        // Re-derives the day from time[0] and stores that day's end, so an
                        // untouched picker still normalizes the stored end time to the end of its
                        // day.
                        linkSetInfo.setEndtime(DateUtils.endOfDayMillis(chooseYear, chooseMonth, chooseDay));
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Unlike the date dialog, this one can refuse OK: empty input does nothing, and a count above
     * the admin limit is rolled back.
     */
    public void showAccessTimesDialog(final Five_ExternalLinkInfo limitInfo, Five_ASTextView textView) {
        View inflate = View.inflate(context, R.layout.zfive_create_file_view, null);
        final EditText input = (EditText) inflate.findViewById(R.id.et_create_file_name);
        // Digits-only keyboard. The parsing below still clamps large values, since more digits can
        // be typed than an int can hold.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        String times = String.valueOf(linkSetInfo.getLimittimes());
        input.setText(times);
        input.setSelection(String.valueOf(linkSetInfo.getLimittimes()).length());
        // Kept for rolling back when the typed count exceeds the admin limit.
        int origintimes = linkSetInfo.getLimittimes();

        final CommonDialog.Builder builder = new CommonDialog.Builder(context, -1, -1, context.getResources().getColor(R.color.blue_047AFF), -1, inflate);
        builder
                .setMessage("");
        builder.setTitle(ResourceUtil.getString(R.string.share_set_open_time, context));
        // Focuses the field and opens the soft keyboard once the dialog is shown; before that, the
        // field cannot take focus in a visible window.
        builder.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                input.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) input.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(input, 0);
            }
        });

        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, context), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hides the keyboard before dismissing so it does not stay open over the
                        // activity.
                        DeviceUtils.hideSoftInput(input, context);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty or blank input falls through every branch: nothing is stored, and
                        // this handler makes no dismiss call.
                        String content = input.getText().toString().trim();
                        if (content.length() > 0) {
                            // Integer.MAX_VALUE has 10 digits, so any longer text is clamped
                            // outright. For 10 digits, the float test catches overflow; for
                            // example, "9999999999" parses to 1.0E10, which exceeds the limit and
                            // is clamped. Text that passes both tests always fits parseInt.
                            if (input.getText().toString().trim().length() > 10) {
                                linkSetInfo.setLimittimes(Integer.MAX_VALUE);
                            } else if (Float.parseFloat(input.getText().toString().trim()) > (double) Integer.MAX_VALUE)
                                linkSetInfo.setLimittimes(Integer.MAX_VALUE);
                            else
                                linkSetInfo.setLimittimes(Integer.parseInt(input.getText().toString().trim()));
                            // Label is updated before the limit check, which is why the rejection
                            // branch sets it again.
                            textView.setText(String.format(ResourceUtil.getString(R.string.share_time, context), String.valueOf(linkSetInfo.getLimittimes())));

                            // Without an admin access limit, any parsed count is accepted.
                            if (!limitInfo.isLimitaccesstimes()) {
                                saveButton.setEnabled(true);
                                DeviceUtils.hideSoftInput(input, context);
                                dialog.dismiss();
                            } else {
                                // Example: allowaccesstimes 100 and input 150 restore the original
                                // count and label, show the limit toast, and make no dismiss or
                                // saveButton call.
                                if (linkSetInfo.getLimittimes() > limitInfo.getAllowaccesstimes()) {
                                    linkSetInfo.setLimittimes(origintimes);
                                    textView.setText(String.format(ResourceUtil.getString(R.string.share_time, context), String.valueOf(linkSetInfo.getLimittimes())));

                                    ToastUtils2.showToast(context, String.format(ResourceUtil.getString(R.string.share_admin_limit_date_not_over_some_time, context), limitInfo.getAllowaccesstimes()));

                                } else {
                                    saveButton.setEnabled(true);
                                    DeviceUtils.hideSoftInput(input, context);
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                });
        builder.create().show();
        // Attached after the initial setText, so the preset value is not checked by this watcher.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String contents = editable.toString();
                if (contents != null && contents.length() > 0) {
                    // A leading zero clears the whole field, so neither 0 nor a zero-padded number
                    // can be entered; clear() re-enters this method with empty text.
                    if (contents.charAt(0) == '0') {
                        editable.clear();
                    }
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.blue_007FFA, context));
                } else {
                    builder.setPositiveTextColor(ResourceUtil.getColor(R.color.gray_767578, context));
                }
            }
        });
    }

    /**
     * The negative button discards the edits by finishing the activity. The positive button only
     * dismisses this prompt and leaves saving to the screen.
     */
    public void showUnsavedChangesDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(context, 0, null);
        builder.setTitle(R.string.dialog_title_prompt)
                .setMessage(R.string.share_is_not_edit_save);
        builder.setNegativeButton(ResourceUtil.getString(R.string.share_set_not_save, context), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        builder.setPositiveButton(ResourceUtil.getString(R.string.share_set_save, context),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Boxes are expected in the order preview, download, upload, and only a box that is both
     * checked and visible counts. Download counts only together with preview. For example, preview
     * and download checked with upload hidden gives 3, while download alone gives 0, which the
     * caller treats as "no choice".
     */
    private void updatePermFromBoxes(CheckBox... boxes) {
        if (boxes[0].isChecked() && boxes[0].getVisibility() == View.VISIBLE) { // Preview 是第一个参数
            if (boxes[1].isChecked() && boxes[1].getVisibility() == View.VISIBLE) { // 下载 是第二个参数
                if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) { // 上传 是第三个参数
                    linkSetInfo.setPerm(7);
                } else {
                    linkSetInfo.setPerm(3);
                }
            } else {
                if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) { // 上传 是第三个参数
                    linkSetInfo.setPerm(5);
                } else {
                    linkSetInfo.setPerm(1);
                }
            }
        } else {
            if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) { // 上传 是第三个参数
                linkSetInfo.setPerm(4);
            } else {
                linkSetInfo.setPerm(0);
            }
        }
    }

    /**
     * Builds the text of what the admin allows, used in the "limited to" toast. For a file
     * (fileSize > -1) upload is left out of the text, so allowperm 4 yields an empty string,
     * which callers take as "nothing can be set". An unlisted allowperm keeps the
     * preview-and-download text.
     */
    public String getPermissionText(final Five_ExternalLinkInfo externalLinkInfo, long fileSize) {
        // Preview-and-download text is the fallback for any allowperm value not listed below.
        String readPerm = ResourceUtil.getString(R.string.share_access_permission_default, context);
        switch (externalLinkInfo.getAllowperm()) {//外链权限
            case 1://文件只能预览
                readPerm = ResourceUtil.getString(R.string.share_access_permission_only_preview, context);
                break;
            case 3://文件可以预览、下载
                readPerm = ResourceUtil.getString(R.string.share_access_permission_default, context);
                break;
            case 4: //文件只能上传
                if (fileSize > -1)// file
                    readPerm = "";
                else
                    readPerm = ResourceUtil.getString(R.string.share_access_permission_upload, context);
                break;
            case 5://文件能预览、上传
                if (fileSize > -1)// file
                    readPerm = ResourceUtil.getString(R.string.share_access_permission_preview, context);
                else
                    readPerm = ResourceUtil.getString(R.string.share_access_permission_preview_upload, context);
                break;
            case 7://不做限制
                if (fileSize > -1)// file
                    readPerm = ResourceUtil.getString(R.string.share_access_permission_default, context);
                else
                    readPerm = ResourceUtil.getString(R.string.share_access_permission_preview_download_upload, context);
                break;
        }
        return readPerm;
    }

    /**
     * Returns true when linkSetInfo's code holds a right the admin code lacks. For allowperm 1 and
     * 3, this is a numeric comparison: with allowperm 3, code 4 is rejected and code 1 is
     * accepted. Allowperm 4 accepts only 4. Allowperm 5 rejects 3 and 7, the two codes that
     * include download. Allowperm 7 and unlisted values accept everything.
     */
    public boolean isPermExceedingAllowed(Five_ExternalLinkInfo externalLinkInfo) {
        switch (externalLinkInfo.getAllowperm()) {
            case 1://文件只能预览
                if (linkSetInfo.getPerm() > 1) {
                    return true;
                }
                break;
            case 3: //文件可以预览、下载
                if (linkSetInfo.getPerm() > 3) {
                    return true;

                }
                break;
            case 4://文件只能上传
                if (linkSetInfo.getPerm() != 4)
                    return true;
                break;
            case 5://文件能预览、上传
                if (linkSetInfo.getPerm() == 3 || linkSetInfo.getPerm() == 7)
                    return true;
                break;
            case 7:
                break;
        }
        return false;
    }

}
