/*
 * Builds the dialogs of a share-link settings screen, each editing the shared LinkSetInfo: access
 * permission, expiry date and hour, and number of allowed visits, plus a prompt shown when leaving
 * with unsaved edits. Admin limits in ExternalLinkInfo narrow what each dialog accepts, and a
 * rejected choice brings back the earlier value and shows a toast. Permission codes are sums of 1
 * for preview, 2 for download and 4 for upload, as setPermFromBoxes builds them, so 3 is preview
 * plus download and 7 is all three. Each show method builds a fresh dialog, so they can be called
 * in any order, and an accepted edit enables confirmView.
 */
package com.lanmeto.anyshare.link.share;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.bean.LinkSetInfo;
import com.lanmeto.anyshare.share.ui.ShareSetActivity;
import com.lanmeto.libcommon.bean.share.ExternalLinkInfo;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ShareSetPresenter {
    /**
     * Used only to finish the screen when the user leaves without saving.
     */
    private ShareSetActivity activity;
    private Context context;
    /**
     * Settings being edited; every dialog reads its current values from here and writes accepted
     * values back into the same object.
     */
    private LinkSetInfo linkSetInfo;
    /**
     * Enabled whenever a permission, time or count edit is accepted, so the caller can tell
     * something changed.
     */
    private ASTextView confirmView;
    private final static String TAG = "ShareSetPresenter";

    /**
     * Keeps the given references as they are; nothing is copied, so the dialogs change the
     * caller's LinkSetInfo directly.
     */
    public ShareSetPresenter(ShareSetActivity activity, Context context, LinkSetInfo linkSetInfo, ASTextView confirmView) {
        this.activity = activity;
        this.context = context;
        this.linkSetInfo = linkSetInfo;
        this.confirmView = confirmView;
    }

    /**
     * Shows three check rows for preview, download and upload, hides the rows the admin allowance
     * and the link's own permission rule out, and pre-checks the current permission. On OK the
     * visible checked rows are turned into a code and checked against the allowance. The listeners
     * added at the end keep download tied to preview and undo any tick the allowance forbids.
     */
    public void showPermissionDialog(ExternalLinkInfo externalLinkInfo, LinkInfo linkInfo, ASTextView permissionView, long fileSize) {
        View dialogView = View.inflate(context, R.layout.visit_perm, null);
        RadioGroup rg_visit_perm_rg = (RadioGroup) dialogView.findViewById(R.id.rg_visit_perm_rg);
        CheckBox rb_preview = (CheckBox) dialogView.findViewById(R.id.rb_preview);
        CheckBox rb_download = (CheckBox) dialogView.findViewById(R.id.rb_download);
        CheckBox rb_upload = (CheckBox) dialogView.findViewById(R.id.rb_upload);
        TextView tv_preview = (TextView) dialogView.findViewById(R.id.tv_preview);
        TextView tv_download = (TextView) dialogView.findViewById(R.id.tv_down);
        TextView tv_upload = (TextView) dialogView.findViewById(R.id.tv_upload);
        // Captured before any box changes, so OK can put it back when the new choice is empty or
        // over the limit.
        int perm = linkSetInfo.getPerm();
        // Only a fileSize of -1 (a folder) forces the upload row visible. Any other value leaves upload as
        // the layout sets it, unless a case below hides it.
        if (fileSize==-1) {
            tv_upload.setVisibility(View.VISIBLE);
            rb_upload.setVisibility(View.VISIBLE);
        }
        // For example, an allowance of 1 with a link permission of 3 hides only upload, so
        // download stays visible, but its listener below refuses a tick. Allowance values other
        // than 1, 3, 4, 5 and 7 hide nothing here.
        switch (externalLinkInfo.getAllowperm()) {
            case 1://仅预览
                if (linkInfo.getPerm() == 1) {
                    tv_upload.setVisibility(View.GONE);
                    rb_upload.setVisibility(View.GONE);
                    tv_download.setVisibility(View.GONE);
                    rb_download.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 3) {
                    tv_upload.setVisibility(View.GONE);
                    rb_upload.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 5 || linkInfo.getPerm() == 4) {
                    tv_download.setVisibility(View.GONE);
                    rb_download.setVisibility(View.GONE);
                }
                break;
            case 3://预览、下载
                if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 3) {
                    tv_upload.setVisibility(View.GONE);
                    rb_upload.setVisibility(View.GONE);
                }
                break;
            case 4://上传
                if (linkInfo.getPerm() == 4) {
                    tv_preview.setVisibility(View.GONE);
                    rb_preview.setVisibility(View.GONE);
                    tv_download.setVisibility(View.GONE);
                    rb_download.setVisibility(View.GONE);
                } else if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 5) {
                    tv_download.setVisibility(View.GONE);
                    rb_download.setVisibility(View.GONE);
                }
                break;
            case 5:// 预览和上传
                if (linkInfo.getPerm() == 1 || linkInfo.getPerm() == 4 || linkInfo.getPerm() == 5) {
                    tv_download.setVisibility(View.GONE);
                    rb_download.setVisibility(View.GONE);
                }
                break;
            case 7://全部
                break;
        }
        // A perm of 0, or any value not listed, leaves every box unchecked. The change listeners
        // are attached only after this, so these calls do not fire them.
        switch (perm) {
            case 1://仅预览
                rb_preview.setChecked(true);
                break;
            case 3://预览和下载
                rb_preview.setChecked(true);
                rb_download.setChecked(true);
                break;
            case 7://预览、下载和上传
                rb_preview.setChecked(true);
                rb_download.setChecked(true);
                rb_upload.setChecked(true);
                break;
            case 4://上传
                rb_upload.setChecked(true);
                break;
            case 5://预览和上传
                rb_preview.setChecked(true);
                rb_upload.setChecked(true);
                break;
        }
        // Worked out once and reused by every toast below; an empty result switches those toasts
        // to the no-permission message.
        String permission = getPermissionText(externalLinkInfo, fileSize);
        NormalDialog.Builder builder = new NormalDialog.Builder(context, 1, Color.WHITE, ValuesUtil.getColor(R.color.blue_047AFF), Color.WHITE, dialogView);
        builder.setMessage("");
        builder.setNegativeButton(ValuesUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(ValuesUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Overwrites linkSetInfo's perm at once; the branches below then either keep it or
                // put the captured value back.
                setPermFromBoxes(rb_preview,rb_download,rb_upload);
                // No box counted, so the old code comes back; this listener does not dismiss, so
                // the dialog is left to NormalDialog.
                if (linkSetInfo.getPerm() == 0) {
                    linkSetInfo.setPerm(perm);
                } else {
                    // Over the allowance: the old code comes back and the toast names what is
                    // allowed; the dialog is not dismissed, so the user can try again.
                    if (isPermissionRestricted(externalLinkInfo)) {
                        linkSetInfo.setPerm(perm);
                        if(permission.length()==0){
                            ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                        }else {
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_can_access_permission), permission));
                        }
                    }else {
                        confirmView.setEnabled(true);
                        switch (linkSetInfo.getPerm()) {
                            case 1://仅预览
                                permissionView.setText(ValuesUtil.getString(R.string.share_access_permission_only_preview));
                                break;
                            case 3://预览和下载
                                permissionView.setText(ValuesUtil.getString(R.string.share_access_permission_default));
                                break;
                            case 7://预览、下载和上传
                                permissionView.setText(ValuesUtil.getString(R.string.share_access_permission_preview_download_upload));
                                break;
                            case 4://上传
                                permissionView.setText(ValuesUtil.getString(R.string.share_access_permission_upload));
                                break;
                            case 5://预览和上传
                                permissionView.setText(ValuesUtil.getString(R.string.share_access_permission_preview_upload));
                                break;
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        builder.create().show();
        // Grays the OK button when nothing is ticked and colors it blue otherwise; each listener
        // below repeats this check after every change.
        if (!rb_preview.isChecked() && !rb_download.isChecked() && !rb_upload.isChecked()) {
            builder.setPositiveColor(ValuesUtil.getColor(R.color.gray_767578));
        } else {
            builder.setPositiveColor(ValuesUtil.getColor(R.color.blue_007FFA));
        }
        rb_preview.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With an upload-only allowance, preview cannot be ticked; setChecked(false) runs
                // this listener again with isChecked false, which also clears download.
                if (externalLinkInfo.getAllowperm() == 4 && isChecked) {
                    rb_preview.setChecked(false);
                    if(permission.length()==0){
                        ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                    }else {
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_can_access_permission), permission));
                    }
                }
                // Download only counts together with preview in setPermFromBoxes, so clearing
                // preview clears download as well.
                if (!isChecked) {
                    rb_download.setChecked(false);
                }
                if (!rb_preview.isChecked() && !rb_download.isChecked() && !rb_upload.isChecked()) {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.gray_767578));
                } else {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.blue_007FFA));
                }
            }
        });
        rb_download.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Allowances 1, 4 and 5 all lack download, so a tick is undone and the limit is
                // shown.
                if ((externalLinkInfo.getAllowperm() == 1 || externalLinkInfo.getAllowperm() == 4 || externalLinkInfo.getAllowperm() == 5) && isChecked) {
                    rb_download.setChecked(false);
                    if(permission.length()==0){
                        ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                    }else {
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_can_access_permission), permission));
                    }
                }
                // Ticking download also ticks preview, keeping the pair that setPermFromBoxes
                // needs for codes 3 and 7.
                if (isChecked) {
                    rb_preview.setChecked(true);
                }
                if (!rb_preview.isChecked() && !rb_download.isChecked() && !rb_upload.isChecked()) {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.gray_767578));
                } else {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.blue_007FFA));
                }
            }
        });
        rb_upload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Allowances 1 and 3 lack upload; the undo runs this listener again with isChecked
                // false before the color is set.
                if ((externalLinkInfo.getAllowperm() == 1 || externalLinkInfo.getAllowperm() == 3) && isChecked) {
                    rb_upload.setChecked(false);
                    if(permission.length()==0){
                        ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                    }else {
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_can_access_permission), permission));
                    }
                }
                if (!rb_preview.isChecked() && !rb_download.isChecked() && !rb_upload.isChecked()) {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.gray_767578));
                } else {
                    builder.setPositiveColor(ValuesUtil.getColor(R.color.blue_007FFA));
                }
            }
        });
    }

    /**
     * Picks an expiry day on a DatePicker and an hour on a NumberPicker of whole hours plus 23:59,
     * both bounded by now and, when the admin limits it, by now plus the allowed number of days.
     * Changing the day rebuilds the hour list, and OK joins the day and hour into the new end
     * time.
     */
    public void showTimeLimitDialog(ExternalLinkInfo externalLinkInfo, LinkInfo linkInfo, ASTextView endTimeView) {
        long endTime = linkSetInfo.getEndtime();
        // A one-element array so the listeners can replace the chosen day; only its year, month
        // and day are read on OK.
        final long[] endTimeTmp = {endTime};
        View dialogView = View.inflate(context, R.layout.time_limit, null);
        // The local variable is named like its class, which is why the listener type below is
        // written with its full package name.
        DatePicker DatePicker = (DatePicker) dialogView.findViewById(R.id.dp_Picker);
        int year = TimeUtil.getDateYear(new Date(linkSetInfo.getEndtime()));
        // The month from TimeUtil is handled as 1-based here: the DatePicker gets month - 1 and
        // its callback adds 1 back.
        int month = TimeUtil.getDateMonth(new Date(linkSetInfo.getEndtime()));
        int day = TimeUtil.getDateDay(new Date(linkSetInfo.getEndtime()));
        final long nowtime = Calendar.getInstance().getTimeInMillis();
        // 86,400,000 is the number of milliseconds in a day, so 7 allowed days give 604,800,000
        // ms; the L suffix makes the product a long.
        long maxTimeSpd = externalLinkInfo.getAllowexpiredays() * 86400000L;
        final long maxTime = nowtime + maxTimeSpd;
        // A failure here is only printed, and the picker keeps whatever bounds it had; the upper
        // bound is set only when the admin limits expiry days.
        try {
            DatePicker.setMinDate(nowtime);
            if (externalLinkInfo.isLimitexpiredays()) {
                DatePicker.setMaxDate(maxTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored end beyond the limit is moved to the day before the limit's date, and the hour
        // picker is later put on its last entry.
        if (linkSetInfo.getEndtime() > maxTime) {
            year = TimeUtil.getDateYear(new Date(maxTime));
            month = TimeUtil.getDateMonth(new Date(maxTime));
            day = TimeUtil.getDateDay(new Date(maxTime)) - 1;
            endTime = TimeUtil.getTimeMillis(year, month, day);
            endTimeTmp[0] = endTime;
        }
        NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        // 25 entries: each whole hour from 00:00 to 23:00, then 23:59 so the very end of a day can
        // be picked.
        String[] displayedValues = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "23:59"};
        Date date = new Date(TimeUtil.getTimeMillis(year, month, day));
        String[] shownValues = displayedValues;
        // On today only the hours after the current one remain; at 14:30 the copy starts at index
        // 15, giving "15:00" to "23:59" (10 entries), and at 23:xx only "23:59".
        if (TimeUtil.checkSameDay(date, new Date(System.currentTimeMillis()))) {
            shownValues = Arrays.copyOfRange(displayedValues, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, displayedValues.length);
        } else {
            if (externalLinkInfo.isLimitexpiredays()) {
                if (TimeUtil.checkSameDay(new Date(maxTime), new Date(endTimeTmp[0]))) {
                    // On the last allowed day only hours up to the current one remain; at 14:30
                    // that is "00:00" to "14:00" (15 entries).
                    shownValues = Arrays.copyOfRange(displayedValues, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
                }
            }
        }
        // The displayed values are set before the range, so the range never points past the array.
        numberPicker.setDisplayedValues(shownValues);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(shownValues.length - 1);
        int pos = shownValues.length - 1;
        if (linkSetInfo.getEndtime() > maxTime) {
            numberPicker.setValue(pos);
        } else {
            // indexOf gives -1 when the stored time's hour and minute are not one of the shown
            // entries, for example a time of 14:30.
            pos = Arrays.asList(shownValues).indexOf(TimeUtil.getStandardTimeWithHM(new Date(linkSetInfo.getEndtime())));
            numberPicker.setValue(pos);
        }
        // Blocks focus on the picker's inner text field, so the value is changed by scrolling
        // rather than typing.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        /**设置循环选择属性*/
        numberPicker.setWrapSelectorWheel(true);
        DatePicker.init(year, month - 1, day, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only the picked day matters here; the hour comes from the NumberPicker on OK.
                endTimeTmp[0] = TimeUtil.getTimeMillis(year, monthOfYear + 1, dayOfMonth);
                // Read on each change, while nowtime was fixed when the dialog opened, so the
                // "today" check and the hour cut-off can be taken at different moments.
                int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1;
                if (TimeUtil.checkSameDay(new Date(nowtime), new Date(endTimeTmp[0]))) {
                    String[] data;
                    data = Arrays.copyOfRange(displayedValues, hourOfDay, displayedValues.length);
                    // When the list grows, the values are set before the larger max; when it
                    // shrinks, the value and max are lowered first. Either way the array never has
                    // fewer entries than the picker's range at any step, and the last entry ends
                    // up selected.
                    if (numberPicker.getMaxValue() < data.length) {
                        numberPicker.setDisplayedValues(data);
                        numberPicker.setMaxValue(data.length - 1);
                        numberPicker.setValue(data.length - 1);
                    } else {
                        numberPicker.setValue(data.length - 1);
                        numberPicker.setMaxValue(data.length - 1);
                        numberPicker.setDisplayedValues(data);
                    }
                } else {
                    String[] data;
                    if (externalLinkInfo.isLimitexpiredays()) {
                        if (TimeUtil.checkSameDay(new Date(maxTime), new Date(endTimeTmp[0]))) {
                            // Same cut-off as on opening: entries 0 to the current hour for the
                            // last allowed day.
                            data = Arrays.copyOfRange(displayedValues, 0, hourOfDay);
                            if (numberPicker.getMaxValue() < data.length) {
                                numberPicker.setDisplayedValues(data);
                                numberPicker.setMaxValue(data.length - 1);
                                numberPicker.setValue(data.length - 1);
                            } else {
                                numberPicker.setValue(data.length - 1);
                                numberPicker.setMaxValue(data.length - 1);
                                numberPicker.setDisplayedValues(data);
                            }
                        } else {//每天都可以选择项数相同，不用改变。
                            // Any other day gets the full 25 entries back, with 23:59 selected,
                            // but only if a trimmed list is showing.
                            if(numberPicker.getDisplayedValues().length!=displayedValues.length){
                                numberPicker.setDisplayedValues(displayedValues);
                                numberPicker.setMaxValue(displayedValues.length-1);
                                numberPicker.setValue(displayedValues.length-1);
                            }
                        }
                    } else {//每天都可以选择项数相同，不用改变。
                        if(numberPicker.getDisplayedValues().length!=displayedValues.length){
                            numberPicker.setDisplayedValues(displayedValues);
                            numberPicker.setMaxValue(displayedValues.length-1);
                            numberPicker.setValue(displayedValues.length-1);
                        }
                    }
                }
            }
        });
        NormalDialog.Builder builder = new NormalDialog.Builder(context, 1, Color.WHITE, ValuesUtil.getColor(R.color.blue_047AFF), Color.WHITE, dialogView);
        builder.setMessage("");
        builder.setNegativeButton(ValuesUtil.getString(R.string.cancel), (dialog, which) -> dialog.dismiss());

        // Reads the entry now displayed, which may come from a list rebuilt by a day change, and
        // adds seconds: "23:59" becomes "23:59:59" so the end covers the whole minute, and any
        // other hour such as "15:00" becomes "15:00:00".
        builder.setPositiveButton(ValuesUtil.getString(R.string.ok), (dialog, which) -> {
            confirmView.setEnabled(true);
            String timeText = numberPicker.getDisplayedValues()[numberPicker.getValue()];
            if ("23:59".equals(timeText)) {
                timeText = timeText + ":59";
            } else {
                timeText = timeText + ":00";
            }
            // Joins the picked day's year, month and day with the time text; the result is both
            // shown and stored as the new end time.
            long time = TimeUtil.getTimeMillis(TimeUtil.getDateYear(new Date(endTimeTmp[0])), TimeUtil.getDateMonth(new Date(endTimeTmp[0])), TimeUtil.getDateDay(new Date(endTimeTmp[0])), timeText);
            endTimeView.setText(TimeUtil.getStandardTime(new Date(time)));
            linkSetInfo.setEndtime(time);
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Asks for a number of allowed visits in a numeric text field filled with the current limit.
     * OK caps oversized input at Integer.MAX_VALUE and, under an admin limit, refuses counts above
     * the allowed visits and puts the earlier value back.
     */
    public void showAccessTimesDialog(ExternalLinkInfo externalLinkInfo, ASTextView times_Text) {
        View dialogView = View.inflate(context, R.layout.module_personal_create_file_view, null);
        EditText et_create_file_name_input = (EditText) dialogView.findViewById(R.id.et_create_file_name);
        // A plain number class accepts digits only, so no sign or decimal point can be typed.
        et_create_file_name_input.setInputType(InputType.TYPE_CLASS_NUMBER);
        et_create_file_name_input.setText(String.valueOf(linkSetInfo.getLimittimes()));
        et_create_file_name_input.setSelection(String.valueOf(linkSetInfo.getLimittimes()).length());
        // Earlier limit, put back if the new count is over the admin's allowance.
        final int temp = linkSetInfo.getLimittimes();
        NormalDialog.Builder createNewFolderDialog = new NormalDialog.Builder(context, -1, Color.WHITE, ValuesUtil.getColor(R.color.blue_047AFF), Color.WHITE,
                dialogView);
        createNewFolderDialog.setMessage("");
        createNewFolderDialog.setTitle(ValuesUtil.getString(R.string.share_set_open_time));
        // Focuses the field and opens the soft keyboard once the dialog is visible.
        createNewFolderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                et_create_file_name_input.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) et_create_file_name_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_create_file_name_input, 0);
            }
        });
        createNewFolderDialog.setNegativeButton(ValuesUtil.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SystemUtil.hideInputMethodManager(et_create_file_name_input, context);
                dialog.dismiss();
            }
        });
        createNewFolderDialog.setPositiveButton(ValuesUtil.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // An empty field does nothing: no value is stored and the dialog stays open.
                if (et_create_file_name_input.getText().toString().trim().length() > 0) {
                    // Integer.MAX_VALUE has ten digits, so any longer input is capped without
                    // parsing, which keeps parseInt from throwing on it.
                    if (et_create_file_name_input.getText().toString().trim().length() > 10) {
                        linkSetInfo.setLimittimes(Integer.MAX_VALUE);
                    } else {
                        // Ten-digit input can still exceed the int range; for example 9999999999
                        // parses above 2147483647 and is capped rather than passed to parseInt.
                        if (Float.parseFloat(et_create_file_name_input.getText().toString().trim()) > (double) Integer.MAX_VALUE) {
                            linkSetInfo.setLimittimes(Integer.MAX_VALUE);
                        } else {
                            linkSetInfo.setLimittimes(Integer.parseInt(et_create_file_name_input.getText().toString().trim()));
                        }
                    }
                    times_Text.setText(String.format(ValuesUtil.getString(R.string.share_time), String.valueOf(linkSetInfo.getLimittimes())));
                    // Over the allowance, for example 50 against an allowance of 20, the old count
                    // is shown again with a toast giving 20, and the dialog stays open.
                    if (externalLinkInfo.isLimitaccesstimes()) {//判断是否存在访问次数限制，并比较
                        if (linkSetInfo.getLimittimes() > externalLinkInfo.getAllowaccesstimes()) {
                            linkSetInfo.setLimittimes(temp);
                            times_Text.setText(String.format(ValuesUtil.getString(R.string.share_time), String.valueOf(linkSetInfo.getLimittimes())));
                            ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_date_not_over_some_time_6), externalLinkInfo.getAllowaccesstimes()));
                        } else {
                            confirmView.setEnabled(true);
                            SystemUtil.hideInputMethodManager(et_create_file_name_input, context);
                            dialog.dismiss();
                        }
                    } else {
                        confirmView.setEnabled(true);
                        SystemUtil.hideInputMethodManager(et_create_file_name_input, context);
                        dialog.dismiss();
                    }
                }
            }
        });
        createNewFolderDialog.create().show();

        // Added after the field is pre-filled and the dialog shown, so the first value is not
        // checked by it.
        et_create_file_name_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String string = editable.toString();
                if (string != null && string.length() > 0) {
                    // A leading zero clears the whole field, so the count cannot begin with 0;
                    // clearing fires this method again with empty text.
                    if (string.charAt(0) == '0') {
                        editable.clear();
                    }
                    // Colors OK blue when text is present and gray when empty, matching the
                    // empty-input no-op on OK.
                    createNewFolderDialog.setPositiveColor(ValuesUtil.getColor(R.color.blue_007FFA));
                } else {
                    createNewFolderDialog.setPositiveColor(ValuesUtil.getColor(R.color.gray_767578));
                }
            }
        });
    }

    /**
     * 返回确认提示框
     */
    public void showUnsavedChangesDialog() {
        // Prompt shown when leaving with unsaved settings; its two buttons differ only in whether
        // the screen finishes.
        NormalDialog.Builder normalDialog = new NormalDialog.Builder(context, 0, null);
        normalDialog.setTitle(R.string.dialog_title_prompt).setMessage(R.string.share_is_not_edit_save);
        // "Not save" closes the dialog and finishes the activity, so the edits in linkSetInfo are
        // dropped with the screen.
        normalDialog.setNegativeButton(ValuesUtil.getString(R.string.share_set_not_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        // "Save" only closes the dialog; the activity stays open and no saving happens here.
        normalDialog.setPositiveButton(ValuesUtil.getString(R.string.share_set_save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        normalDialog.create().show();
    }

    /**
     * Expects preview, download and upload boxes in that order. A box counts only when it is both
     * checked and visible, so a hidden upload row that was pre-checked from code 7 for a file
     * yields 3. Download counts only together with preview.
     */
    private void setPermFromBoxes(CheckBox... boxes) {
        if (boxes[0].isChecked() && boxes[0].getVisibility() == View.VISIBLE) {
            //预览
            if (boxes[1].isChecked() && boxes[1].getVisibility() == View.VISIBLE) {
                //下载
                if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) {
                    //上传
                    linkSetInfo.setPerm(7);
                } else {
                    //不上传
                    linkSetInfo.setPerm(3);
                }
            } else {
                //不下载
                if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) {
                    //上传
                    linkSetInfo.setPerm(5);
                } else {
                    //不上传
                    linkSetInfo.setPerm(1);
                }
            }
        } else {
            // Without preview, download is ignored: upload alone gives 4, nothing gives 0.
            if (boxes[2].isChecked() && boxes[2].getVisibility() == View.VISIBLE) {
                //上传
                linkSetInfo.setPerm(4);
            } else {
                //不上传
                linkSetInfo.setPerm(0);
            }
        }
    }

    /***
     * 获取权限内控文本描述
     * @param externalLinkInfo 权限内控bean类
     */
    public String getPermissionText(ExternalLinkInfo externalLinkInfo, long fileSize) {
        // Starts from the preview-and-download text, which is also returned for any allowance not
        // listed below.
        String permission = ValuesUtil.getString(R.string.share_access_permission_default);
        // Only allowances that include upload depend on fileSize; an allowance of 1 ignores it.
        switch (externalLinkInfo.getAllowperm()) {
            case 1://仅预览
                permission = ValuesUtil.getString(R.string.share_access_permission_only_preview);
                break;
            case 3://预览和下载
                permission = ValuesUtil.getString(R.string.share_access_permission_default);
                break;
            case 7://预览、下载和上传
                // A fileSize other than -1 (a file) drops upload from the described allowance, matching the
                // hidden upload row in the dialog.
                permission = fileSize > -1 ? ValuesUtil.getString(R.string.share_access_permission_default) : ValuesUtil.getString(R.string.share_access_permission_preview_download_upload);
                break;
            case 4://上传
                // Upload-only for a file allows nothing, so the empty string makes the callers'
                // toasts show the no-permission message.
                permission = fileSize > -1 ? "" : ValuesUtil.getString(R.string.share_access_permission_upload);
                break;
            case 5://预览和上传
                permission = fileSize > -1 ? ValuesUtil.getString(R.string.share_access_permission_preview) : ValuesUtil.getString(R.string.share_access_permission_preview_upload);
                break;
        }
        return permission;
    }

    /***
     * 权限内控操作，点击确认是判定是否超过内控
     * @param externalLinkInfo 权限内控bean类
     */
    public boolean isPermissionRestricted(ExternalLinkInfo externalLinkInfo) {
        // Returns true when linkSetInfo's current perm goes beyond the admin allowance, comparing
        // code values rather than single bits. An allowance of 7, or any unlisted one, never
        // restricts.
        boolean canSet = false;
        switch (externalLinkInfo.getAllowperm()) {
            case 1://仅预览
                // Allowance 1 rejects every larger code: 3, 4, 5 and 7.
                if (linkSetInfo.getPerm() > 1) {
                    canSet = true;
                }
                break;
            case 3://预览和下载
                // Allowance 3 lets 1 and 3 through and rejects 4, 5 and 7.
                if (linkSetInfo.getPerm() > 3) {
                    canSet = true;
                }
                break;
            case 7://预览、下载和上传
                break;
            case 4://上传
                // Upload-only accepts exactly 4; 1, 3, 5 and 7 are rejected.
                if (linkSetInfo.getPerm() != 4) {
                    canSet = true;
                }
                break;
            case 5://预览和上传
                // Allowance 5 rejects only the codes that include download, 3 and 7.
                if (linkSetInfo.getPerm() == 3 || linkSetInfo.getPerm() == 7) {
                    canSet = true;
                }
                break;
        }
        return canSet;
    }
}
