/*
 * Lets the user edit one visitor's rights and expiry on a shared item, then returns the edited
 * record to the caller. initView unpacks a template and a permission record from the launching
 * intent. refreshPermViews turns them into checkbox states and row visibility, and only after that
 * are the checkboxes wired to onCheckedChanged, which keeps allow/refuse pairs, the owner choice
 * and the forever/dated expiry consistent. The expiry date and hour come from the dialog in
 * showTimeLimitDialog. On save, collectPermValues folds the checkboxes back into two bit sums and
 * an end time, and saveAndReturn returns them with the record's index as the activity result.
 */
package com.lanmeto.anyshare.inner.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.inner.bean.OwnerAndPermInfo;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.inner.InnerTemplateInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.PermissonUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.NormalDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the change listener for every checkbox field below; initView registers all seventeen,
 * and any toggle enables the save button.
 */
public class InnerSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * The views are bound by id through ButterKnife. The ll_ rows are hidden by refreshPermViews
     * when neither the template nor the record mentions that right, and collectPermValues only
     * counts the boxes of rows that are still visible.
     */
    @BindView(R.id.tv_title)
    public ASTextView tv_title;

    @BindView(R.id.tv_inner_visiter)
    public ASTextView tv_inner_visiter;

    @BindView(R.id.tv_inner_set_cancel)
    public ASTextView tv_inner_set_cancel;

    @BindView(R.id.tv_inner_set_save)
    public ASTextView tv_inner_set_save;

    @BindView(R.id.rl_inner_perm_date_forever)
    public RelativeLayout rl_inner_perm_date_forever;
    @BindView(R.id.tv_inner_date)
    public ASTextView tv_inner_date;
    @BindView(R.id.tv_inner_date_appoint)
    public ASTextView tv_inner_date_appoint;
    @BindView(R.id.tv_inner_forever)
    public ASTextView tv_inner_forever;
    @BindView(R.id.tv_inner_perm_delete)
    public ASTextView tv_inner_perm_delete;
    @BindView(R.id.tv_inner_perm_update)
    public ASTextView tv_inner_perm_update;
    @BindView(R.id.ll_inner_set_owner)
    public LinearLayout ll_inner_set_owner;
    @BindView(R.id.ll_inner_set_preview)
    public LinearLayout ll_inner_set_preview;
    @BindView(R.id.ll_inner_set_copy)
    public LinearLayout ll_inner_set_copy;
    @BindView(R.id.ll_inner_set_update)
    public LinearLayout ll_inner_set_update;
    @BindView(R.id.ll_inner_set_newcreate)
    public LinearLayout ll_inner_set_newcreate;
    @BindView(R.id.cb_inner_set_allow_copy)
    public CheckBox cb_inner_set_allow_copy;
    @BindView(R.id.cb_inner_set_allow_show)
    public CheckBox cb_inner_set_allow_show;
    @BindView(R.id.cb_inner_set_allow_update)
    public CheckBox cb_inner_set_allow_update;
    @BindView(R.id.cb_inner_set_refuse_update)
    public CheckBox cb_inner_set_refuse_update;
    @BindView(R.id.ll_inner_set_delete)
    public LinearLayout ll_inner_set_delete;
    @BindView(R.id.cb_inner_set_refuse_newcreate)
    public CheckBox cb_inner_set_refuse_newcreate;
    @BindView(R.id.cb_inner_set_allow_newcreate)
    public CheckBox cb_inner_set_allow_newcreate;
    @BindView(R.id.cb_inner_set_refuse_copy)
    public CheckBox cb_inner_set_refuse_copy;
    @BindView(R.id.cb_inner_set_allow_owner)
    public CheckBox cb_inner_set_allow_owner;
    @BindView(R.id.cb_inner_set_refuse_show)
    public CheckBox cb_inner_set_refuse_show;
    @BindView(R.id.ll_inner_set_download)
    public LinearLayout ll_inner_set_download;
    @BindView(R.id.cb_inner_set_allow_download)
    public CheckBox cb_inner_set_allow_download;
    @BindView(R.id.cb_inner_set_refuse_download)
    public CheckBox cb_inner_set_refuse_download;
    @BindView(R.id.cb_inner_set_refuse_delete)
    public CheckBox cb_inner_set_refuse_delete;
    @BindView(R.id.cb_inner_set_allow_delete)
    public CheckBox cb_inner_set_allow_delete;
    @BindView(R.id.cb_inner_set_forever)
    public CheckBox cb_inner_set_forever;
    @BindView(R.id.cb_inner_set_date)
    public CheckBox cb_inner_set_date;
    @BindView(R.id.ll_inner_set_show)
    public LinearLayout ll_inner_set_show;
    @BindView(R.id.cb_inner_set_refuse_preview)
    public CheckBox cb_inner_set_refuse_preview;
    @BindView(R.id.cb_inner_set_allow_preview)
    public CheckBox cb_inner_set_allow_preview;

    /**
     * Template limits unpacked in initView: allowed rights, document type, whether expiry is
     * capped and the cap in days, and whether an owner may be set. This class only reads it.
     */
    private InnerTemplateInfo templateInfo;
    /**
     * The visitor record being edited. Its end time, owner flag and permission values are written
     * in place, and this same object is put into the result bundle.
     */
    private OwnerAndPermInfo ownerAndPermInfo;
    /**
     * Position received under "index" in the launching bundle and returned unchanged under the
     * same key in the result.
     */
    private int index;

    /**
     * 显示有效期DatePicker
     */
    public void showTimeLimitDialog() {
        // Shows a dialog with a date picker and an hour picker, seeded from the record's end time.
        // Only the OK button writes a new end time to the record and the date text; cancel leaves
        // both untouched. `time` starts as the stored end time and is replaced when that time lies
        // beyond the template's cap.
        long time = ownerAndPermInfo.getEndtime();
        View view = View.inflate(activityContext, R.layout.time_limit, null);
        DatePicker datePicker = (DatePicker) view.findViewById(R.id.dp_Picker);
        // startday, startmonth and startdate hold the year, month and day of the end time. The
        // month is passed to DatePicker.init minus one, because the picker counts months from
        // zero, and the listener adds the one back.
        int startday = TimeUtil.getDateYear(new Date(ownerAndPermInfo.getEndtime()));
        int startmonth = TimeUtil.getDateMonth(new Date(ownerAndPermInfo.getEndtime()));
        int startdate = TimeUtil.getDateDay(new Date(ownerAndPermInfo.getEndtime()));

        // Despite the name, this is the current instant, not midnight. Cap example:
        // allowexpiredays 7 gives now + 7 × 86,400,000 = 604,800,000 ms. The value -1 instead
        // yields a 30-day window.
        long todayStart = Calendar.getInstance().getTimeInMillis();
        long maxTime = todayStart + templateInfo.getAllowexpiredays() * (24 * 60 * 60 * 1000L);
        if (templateInfo.getAllowexpiredays() == -1) {
            maxTime = todayStart + (30 * 24 * 60 * 60 * 1000L);
        }
        // The minimum date is always today, while the maximum applies only to a capped template.
        // An exception from either setter is printed and the dialog still opens without the limit
        // that was not applied.
        try {
            datePicker.setMinDate(todayStart);//最小日期限制
            if (templateInfo.isLimitexpiredays()) {
                datePicker.setMaxDate(maxTime);//最大日期限制
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the template limits expiry, a stored end time past the bound is pulled back to the
        // day before the bound's day, and the hour picker then starts on its last entry.
        if (templateInfo.isLimitexpiredays() && ownerAndPermInfo.getEndtime() > maxTime) {
            startday = TimeUtil.getDateYear(new Date(maxTime));
            startmonth = TimeUtil.getDateMonth(new Date(maxTime));
            startdate = TimeUtil.getDateDay(new Date(maxTime)) - 1;
            time = TimeUtil.getTimeMillis(startday, startmonth, startdate);
        }
        // A one-element array lets both the date listener and the OK handler, which are lambdas,
        // update the chosen day. A plain local would have to be effectively final.
        final long[] times = {time};
        // The hour list has 25 entries: each whole hour from 00:00 to 23:00, plus 23:59, which the
        // OK handler turns into the last second of the day.
        NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.number_picker);
        // 小时
        String mHours[] = {"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00",
                "10:00", "11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
                "18:00", "19:00", "20:00", "21:00", "22:00", "23:00", "23:59"};

        /**
         * 设置对应的字符串
         */
        Date date = new Date(TimeUtil.getTimeMillis(startday, startmonth, startdate));
        // Narrows the hours for the start day. On today only hours after the current one remain:
        // at 14:20 the hour is 14, and copyOfRange(15, 25) leaves "15:00" to "23:59", which is 10
        // entries. At hour 23 only "23:59" is left. On a capped template's last day, hours up to
        // the current one remain: "00:00" to "14:00", 15 entries. Other days keep all 25.
        String[] displayHours = mHours;
        if (TimeUtil.checkSameDay(date, new Date(System.currentTimeMillis()))) {
            displayHours = java.util.Arrays.copyOfRange(mHours, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, mHours.length);
        } else {
            if (templateInfo.isLimitexpiredays()) {
                // This branch compares the capped day with times[0], the possibly clamped start
                // time, rather than with the stored end time.
                if (TimeUtil.checkSameDay(new Date(maxTime), new Date(times[0]))) {
                    displayHours = java.util.Arrays.copyOfRange(mHours, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1);
                }
            }
        }
        numberPicker.setDisplayedValues(displayHours);
        /**
         * 设置最大值
         */
        numberPicker.setMinValue(0);
        // Min and max follow the displayed array, so every index maps to a label. The initial
        // selection is the last entry when the end time was clamped. Otherwise it is the position
        // of the end time's hour:minute text in the displayed list.
        numberPicker.setMaxValue(displayHours.length - 1);
        /**
         * 设置当前值
         */
        numberPicker.setValue(templateInfo.isLimitexpiredays() && ownerAndPermInfo.getEndtime() > maxTime ? displayHours.length - 1 : java.util.Arrays.asList(displayHours).indexOf(TimeUtil.getStandardTimeWithHM(new Date(ownerAndPermInfo.getEndtime()))));
        /**
         * 设置不可编辑
         */
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        /**
         * 设置循环滚动
         */
        numberPicker.setWrapSelectorWheel(true);
        // A copy of maxTime for the date listener, because maxTime is reassigned above and a
        // lambda can only capture effectively final locals.
        final long finalMaxTime = maxTime;
        // The listener stores the picked day in times[0] and resizes the hour list for that day.
        // When the list is replaced, the last, latest entry is selected. When an uncapped day
        // already shows all 25 hours, the current hour selection is kept.
        datePicker.init(startday, startmonth - 1, startdate, (view1, year, monthOfYear, dayOfMonth) -> {
            times[0] = TimeUtil.getTimeMillis(year, monthOfYear + 1, dayOfMonth);
            // The hour is read each time the date changes, so the bounds follow the clock at that
            // moment, not at the time the dialog opened.
            int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Today is detected against todayStart, the instant captured when the dialog was
            // built.
            if (TimeUtil.checkSameDay(new Date(todayStart), new Date(times[0]))) {
                String[] mTempHours = java.util.Arrays.copyOfRange(mHours, hours + 1, mHours.length);
                // The order of the three setters depends on whether the list grows or shrinks.
                // Growing installs the longer array before raising the max; shrinking lowers the
                // value and max before installing the shorter array. Either way, the picker's
                // range never reaches past the array it displays. The same pattern repeats for the
                // capped last day below.
                if (numberPicker.getMaxValue() < mTempHours.length) {
                    numberPicker.setDisplayedValues(mTempHours);
                    numberPicker.setMaxValue(mTempHours.length - 1);
                    numberPicker.setValue(mTempHours.length - 1);
                } else {
                    numberPicker.setValue(mTempHours.length - 1);
                    numberPicker.setMaxValue(mTempHours.length - 1);
                    numberPicker.setDisplayedValues(mTempHours);
                }
            } else {
                if (templateInfo.isLimitexpiredays()) {
                    // The capped last day shows only hours up to the current one, e.g. "00:00" to
                    // "14:00" at 14:xx.
                    if (TimeUtil.checkSameDay(new Date(finalMaxTime), new Date(times[0]))) {
                        String[] mTempHours1 = java.util.Arrays.copyOfRange(mHours, 0, hours + 1);
                        if (numberPicker.getMaxValue() < mTempHours1.length) {
                            numberPicker.setDisplayedValues(mTempHours1);
                            numberPicker.setMaxValue(mTempHours1.length - 1);
                            numberPicker.setValue(mTempHours1.length - 1);
                        } else {
                            numberPicker.setValue(mTempHours1.length - 1);
                            numberPicker.setMaxValue(mTempHours1.length - 1);
                            numberPicker.setDisplayedValues(mTempHours1);
                        }
                    } else {
                        // For any other day, the full 25-entry list is restored only when a
                        // shorter list is showing, and then "23:59" is selected.
                        if (numberPicker.getDisplayedValues().length != mHours.length) {
                            numberPicker.setDisplayedValues(mHours);
                            numberPicker.setMaxValue(mHours.length - 1);
                            numberPicker.setValue(mHours.length - 1);
                        }
                    }
                } else {
                    if (numberPicker.getDisplayedValues().length != mHours.length) {
                        numberPicker.setDisplayedValues(mHours);
                        numberPicker.setMaxValue(mHours.length - 1);
                        numberPicker.setValue(mHours.length - 1);
                    }
                }
            }
        });
        // The dialog wraps the inflated picker view. Cancel only dismisses, so times[0] changes
        // made by the date listener are discarded along with it.
        new NormalDialog.Builder(activityContext, 1, -1, ValuesUtil.getColor(R.color.blue_047AFF), -1, view)
                .setMessage("")
                .setNegativeButton(ValuesUtil.getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .setPositiveButton(ValuesUtil.getString(R.string.ok), (dialogInterface, i) -> {
                    // Confirming enables save even when the same date and hour are picked again.
                    tv_inner_set_save.setEnabled(true);
                    // Joins the chosen day with the selected label plus seconds: "09:00" becomes
                    // "09:00:00", and "23:59" becomes "23:59:59".
                    times[0] = TimeUtil.getTimeMillis(TimeUtil.getDateYear(new Date(times[0])), TimeUtil.getDateMonth(new Date(times[0])), TimeUtil.getDateDay(new Date(times[0])),
                            numberPicker.getDisplayedValues()[numberPicker.getValue()] + (("23:59").equals(numberPicker.getDisplayedValues()[numberPicker.getValue()]) ? ":59" : ":00"));
                    String newTime = TimeUtil.getStandardTime(new Date(times[0]));
                    tv_inner_date.setText(newTime);
                    // From here the record holds the value produced by TimeUtil.getTimeMillis,
                    // which collectPermValues later multiplies by 1000 unless forever is checked.
                    ownerAndPermInfo.setEndtime(times[0]);
                    dialogInterface.dismiss();
                }).create().show();
    }

    /**
     * Folds the checkboxes into the record first. It then returns the record under "info" with the
     * original index inside a bundle named "bundle", using result code
     * CODE_INNERINK_TO_INNERSETACTIVITY, and closes. collectPermValues rescales the end time, so
     * it must run exactly once per save; finishing here guarantees that.
     */
    public void saveAndReturn() {
        collectPermValues();
        Intent intent = new Intent(InnerSetActivity.this, InnerLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        bundle.putSerializable("info", ownerAndPermInfo);
        intent.putExtra("bundle", bundle);
        setResult(ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY, intent);
        finish();
    }

    /**
     * 刷新界面
     */
    public void refreshPermViews() {
        // Builds the visitor label from the name, adding the classification level in parentheses
        // when it is not empty; name "A" with level "2" gives "A(2)".
        String speicialName = ownerAndPermInfo.getName() + (TextUtils.isEmpty(ownerAndPermInfo.getCsflevel()) ? "" : "(" + ownerAndPermInfo.getCsflevel() + ")");
        tv_title.setText(ValuesUtil.getString(R.string.inner_set_perm));
        tv_inner_visiter.setText(speicialName);
        // PermissonUtil turns the template's allowed rights and the record's allow and refuse
        // values into text. Every check below is a substring test against localized labels from
        // resources, so the outcome depends on those label strings.
        String allowPerm = PermissonUtil.getAllowPermStr(templateInfo.getAllowperm());
        String allowpermvalue = PermissonUtil.getAllowPermStr(ownerAndPermInfo.getAllowpermvalue());
        String refusepermvalue = PermissonUtil.getRefusePermStr(ownerAndPermInfo.getRefusepermvalue(), templateInfo.getAllowperm());
        // The view row is never hidden here. Its allow box is checked when the allow text has the
        // view label. Otherwise the refuse box is checked when the refuse text has the view label
        // or the general refuse label. With neither match, both boxes stay unchecked.
        if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_show))) {//允许设置
            cb_inner_set_allow_show.setChecked(true);
        } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_show)) ||
                refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
            cb_inner_set_refuse_show.setChecked(true);
        }

        // Each optional right follows one pattern. Its row is hidden when none of the three texts
        // mentions it; otherwise it is shown, and allow takes precedence over refuse. A hidden row
        // also drops out of the bit sums in collectPermValues.
        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_preview)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_preview)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_preview))) {
            ll_inner_set_preview.setVisibility(View.GONE);
        } else {
            ll_inner_set_preview.setVisibility(View.VISIBLE);
            if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_preview))) {//允许设置
                cb_inner_set_allow_preview.setChecked(true);
            } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_preview)) ||
                    refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                cb_inner_set_refuse_preview.setChecked(true);
            }
        }

        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_download)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_download)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_download))) {
            ll_inner_set_download.setVisibility(View.GONE);
        } else {
            ll_inner_set_download.setVisibility(View.VISIBLE);
            if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_download))) {//允许设置
                cb_inner_set_allow_download.setChecked(true);
            } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_download)) ||
                    refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                cb_inner_set_refuse_download.setChecked(true);
            }
        }

        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_copy)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_copy)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_copy))) {
            ll_inner_set_copy.setVisibility(View.GONE);
        } else {
            ll_inner_set_copy.setVisibility(View.VISIBLE);

            if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_copy))) {//允许设置
                cb_inner_set_allow_copy.setChecked(true);
            } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_copy)) ||
                    refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                cb_inner_set_refuse_copy.setChecked(true);
            }
        }

        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_update)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_update)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_update))) {
            ll_inner_set_update.setVisibility(View.GONE);
        } else {
            ll_inner_set_update.setVisibility(View.VISIBLE);
            // For "archivedoc" both update boxes are disabled and greyed, and neither is checked
            // from the record. The refusal cascades in onCheckedChanged also skip them for this
            // type.
            if ("archivedoc".equals(templateInfo.doctype)) {
                cb_inner_set_allow_update.setEnabled(false);
                cb_inner_set_allow_update.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
                cb_inner_set_refuse_update.setEnabled(false);
                cb_inner_set_refuse_update.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
                tv_inner_perm_update.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
            } else {
                if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_update))) {//允许设置
                    cb_inner_set_allow_update.setChecked(true);
                } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_update)) ||
                        refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                    cb_inner_set_refuse_update.setChecked(true);
                }
            }

        }

        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_newcreate)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_newcreate)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_newcreate))) {
            ll_inner_set_newcreate.setVisibility(View.GONE);
        } else {
            ll_inner_set_newcreate.setVisibility(View.VISIBLE);
            if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_newcreate))) {//允许设置
                cb_inner_set_allow_newcreate.setChecked(true);
            } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_newcreate)) ||
                    refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                cb_inner_set_refuse_newcreate.setChecked(true);
            }
        }

        if (!allowPerm.contains(ValuesUtil.getString(R.string.inner_perm_delete)) &&
                !allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_delete)) &&
                !refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_delete))) {
            ll_inner_set_delete.setVisibility(View.GONE);
        } else {
            ll_inner_set_delete.setVisibility(View.VISIBLE);
            // Delete gets the same "archivedoc" handling as update: disabled, greyed and left
            // unchecked.
            if ("archivedoc".equals(templateInfo.doctype)) {
                cb_inner_set_allow_delete.setEnabled(false);
                cb_inner_set_allow_delete.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
                cb_inner_set_refuse_delete.setEnabled(false);
                cb_inner_set_refuse_delete.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
                tv_inner_perm_delete.setTextColor(ValuesUtil.getColor(R.color.gray_E8E8E8));
            } else {
                if (allowpermvalue.contains(ValuesUtil.getString(R.string.inner_perm_delete))) {//允许设置
                    cb_inner_set_allow_delete.setChecked(true);
                } else if (refusepermvalue.contains(ValuesUtil.getString(R.string.inner_perm_delete)) ||
                        refusepermvalue.contains(ValuesUtil.getString(R.string.inner_visit_perm_refuse))) {
                    cb_inner_set_refuse_delete.setChecked(true);
                }
            }

        }

        // && binds tighter than ||, so an existing owner always sees the row. Otherwise, the
        // template must allow owners, the type must not be "userdoc", and the accessor type must
        // not be "department".
        if (ownerAndPermInfo.isOwner() || templateInfo.isAllowowner() &&
                !"userdoc".equals(templateInfo.doctype) && !"department".equals(ownerAndPermInfo.getAccessortype())) {
            ll_inner_set_owner.setVisibility(View.VISIBLE);
            if (allowpermvalue.length() == 0 && refusepermvalue.length() == 0) {//对当前阅读者默认未任何高级权限设置时，才能设置为责任人
                // Listeners are not attached yet, so checking the owner box here does not run its
                // cascade; the dated expiry is locked directly instead.
                cb_inner_set_allow_owner.setChecked(true);
                cb_inner_set_date.setEnabled(false);
                tv_inner_date_appoint.setEnabled(false);
            }
        } else {
            ll_inner_set_owner.setVisibility(View.GONE);
        }

        // An end time of -1 means no expiry. The record still gets a default dated end time so a
        // later switch to dated has a value to start from. collectPermValues writes -1 back while
        // forever stays checked. A capped template over 30 days, or an uncapped one with -1, uses
        // now plus 29 days. Otherwise it uses now plus allowexpiredays minus one days: 7 days
        // gives now + 6 × 86,400,000 = 518,400,000 ms.
        if (ownerAndPermInfo.getEndtime() == -1) {
            cb_inner_set_forever.setChecked(true);
            tv_inner_date.setVisibility(View.INVISIBLE);
            //	（所有）默认设置为期限订阅允许的有效期最大值
            long todayStart = System.currentTimeMillis();

            if (templateInfo.isLimitexpiredays()) {
                if (templateInfo.getAllowexpiredays() > 30) {
                    long time = todayStart + (29 * 24 * 60 * 60 * 1000L);
                    // Every default passes through TimeUtil.getLinkDefaultTime before it is shown
                    // and stored. The date text is set while still invisible, so it is ready once
                    // dated is chosen.
                    time = TimeUtil.getLinkDefaultTime(time);
                    tv_inner_date.setText(TimeUtil.getStandardTime(new Date(time)));
                    ownerAndPermInfo.setEndtime(time);
                } else {
                    long time = todayStart + (templateInfo.getAllowexpiredays() - 1) * (24 * 60 * 60 * 1000L);
                    time = TimeUtil.getLinkDefaultTime(time);
                    tv_inner_date.setText(TimeUtil.getStandardTime(new Date(time)));
                    ownerAndPermInfo.setEndtime(time);
                }
            } else {
                if (templateInfo.getAllowexpiredays() == -1) {
                    long time = todayStart + (29 * 24 * 60 * 60 * 1000L);
                    time = TimeUtil.getLinkDefaultTime(time);
                    tv_inner_date.setText(TimeUtil.getStandardTime(new Date(time)));
                    ownerAndPermInfo.setEndtime(time);
                } else {
                    long time = todayStart + (templateInfo.getAllowexpiredays() - 1) * (24 * 60 * 60 * 1000L);
                    time = TimeUtil.getLinkDefaultTime(time);
                    tv_inner_date.setText(TimeUtil.getStandardTime(new Date(time)));
                    ownerAndPermInfo.setEndtime(time);
                }
            }
        } else {
            // For a dated record, the date box is checked and the date is shown. With a capped
            // template the forever label is disabled too.
            cb_inner_set_date.setChecked(true);
            tv_inner_date.setVisibility(View.VISIBLE);
            tv_inner_date.setText(TimeUtil.getStandardTime(new Date(ownerAndPermInfo.getEndtime())));
            if (templateInfo.isLimitexpiredays()) {
                tv_inner_forever.setEnabled(false);
            }
        }
        // Whichever of forever and date is checked gets disabled, so it cannot be unchecked
        // directly. The user switches by checking the other one, whose case in onCheckedChanged
        // unchecks this one. A capped template keeps forever disabled.
        if (templateInfo.isLimitexpiredays()) {
            cb_inner_set_forever.setEnabled(false);
        }
        if (cb_inner_set_date.isChecked()) {
            cb_inner_set_date.setEnabled(false);
        } else {
            cb_inner_set_forever.setEnabled(false);
        }

        // Secret mode hides the delete, owner and expiry rows. Hiding the delete row also keeps
        // its bits out of collectPermValues.
        if (SharedPreference.getEnableSecretMode()) {
            ll_inner_set_delete.setVisibility(View.GONE);
            ll_inner_set_owner.setVisibility(View.GONE);
            rl_inner_perm_date_forever.setVisibility(View.GONE);
        }
    }

    //将部分权限信息收集起来
    public void collectPermValues() {
        // With owner checked, only the owner flag is set, and the stored allow and refuse values
        // stay as they were. Otherwise each value is a sum of weights: show 1, preview 2, download
        // 4, newcreate 8, update 16, delete 32, copy 64. Allowing show, preview and download gives
        // 1 + 2 + 4 = 7. Show always counts; the others count only when their row is visible.
        if (cb_inner_set_allow_owner.isChecked()) {
            ownerAndPermInfo.setOwner(true);
        } else {
            ownerAndPermInfo.setOwner(false);
            int allowpermvalue = 0;
            if (cb_inner_set_allow_show.isChecked()) {
                allowpermvalue += 1;
            }
            if (ll_inner_set_preview.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_preview.isChecked()) {
                    allowpermvalue += 2;
                }
            }

            if (ll_inner_set_download.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_download.isChecked()) {
                    allowpermvalue += 4;
                }
            }

            if (ll_inner_set_newcreate.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_newcreate.isChecked()) {
                    allowpermvalue += 8;
                }
            }

            if (ll_inner_set_update.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_update.isChecked()) {
                    allowpermvalue += 16;
                }
            }

            if (ll_inner_set_delete.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_delete.isChecked()) {
                    allowpermvalue += 32;
                }
            }

            if (ll_inner_set_copy.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_allow_copy.isChecked()) {
                    allowpermvalue += 64;
                }
            }
            ownerAndPermInfo.setAllowpermvalue(allowpermvalue);
            // The refuse sum uses the same weights and visibility rule as the allow sum, so
            // checking refuse_show alone gives 1.
            int refusepermvalue = 0;
            if (cb_inner_set_refuse_show.isChecked()) {
                refusepermvalue += 1;
            }
            if (ll_inner_set_preview.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_preview.isChecked()) {
                    refusepermvalue += 2;
                }
            }

            if (ll_inner_set_download.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_download.isChecked()) {
                    refusepermvalue += 4;
                }
            }

            if (ll_inner_set_newcreate.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_newcreate.isChecked()) {
                    refusepermvalue += 8;
                }
            }

            if (ll_inner_set_update.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_update.isChecked()) {
                    refusepermvalue += 16;
                }
            }

            if (ll_inner_set_delete.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_delete.isChecked()) {
                    refusepermvalue += 32;
                }
            }

            if (ll_inner_set_copy.getVisibility() == View.VISIBLE) {
                if (cb_inner_set_refuse_copy.isChecked()) {
                    refusepermvalue += 64;
                }
            }
            ownerAndPermInfo.setRefusepermvalue(refusepermvalue);
        }

        // Forever stores -1. Otherwise the end time is multiplied by 1000, pairing with the
        // division in initView, and the record goes back to the caller in that scaled form.
        if (cb_inner_set_forever.isChecked()) {
            ownerAndPermInfo.setEndtime(-1L);
        } else {
            ownerAndPermInfo.setEndtime(ownerAndPermInfo.getEndtime() * 1000);
        }
    }

    /**
     * Every toggle enables save, including toggles triggered inside this method. setChecked on
     * another registered box calls this method again only when that box's state actually changes,
     * so the rules chain: checking refuse_show checks refuse_preview, whose own case checks
     * refuse_download and refuse_copy. Checking any allow or refuse box unchecks the owner box.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        tv_inner_set_save.setEnabled(true);
        switch (compoundButton.getId()) {
            case R.id.cb_inner_set_refuse_show:
                if (isChecked) {//勾选拒绝查看时，取消责任人和允许查看，并勾选其余拒绝项
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(true);
                    cb_inner_set_refuse_download.setChecked(true);
                    cb_inner_set_refuse_copy.setChecked(true);
                    cb_inner_set_refuse_newcreate.setChecked(true);
                    // For "archivedoc", the disabled update and delete boxes are left out of the
                    // refusal cascade.
                    if (!"archivedoc".equals(templateInfo.doctype)) {
                        cb_inner_set_refuse_update.setChecked(true);
                        cb_inner_set_refuse_delete.setChecked(true);
                    }
                }
                break;
            case R.id.cb_inner_set_allow_show:
                // Checking show removes the opposite refusal and the owner choice, but it does not
                // check any other allow box.
                if (isChecked) {//勾选时，取消责任人和拒绝查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_show.setChecked(false);

                } else {//取消勾选时，取消其余允许项
                    // Unchecking show clears every other allow box. Each one runs its own case, so
                    // clearing preview clears download, copy and update again, which changes
                    // nothing further.
                    cb_inner_set_allow_preview.setChecked(false);
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                    cb_inner_set_allow_newcreate.setChecked(false);
                    cb_inner_set_allow_delete.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_preview:
                if (isChecked) {//勾选时，取消责任人和拒绝预览，并勾选允许查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    // Preview depends on show, so allowing preview also allows show.
                    cb_inner_set_allow_show.setChecked(true);
                } else {//取消勾选时，取消允许下载、复制、更新
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_refuse_preview:
                // Unchecking refuse_preview drops refuse_show, the broader refusal that checks it.
                if (isChecked) {//勾选时，取消责任人和允许预览，并勾选拒绝下载、复制、更新
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(true);
                    cb_inner_set_refuse_copy.setChecked(true);
                    if (!"archivedoc".equals(templateInfo.doctype)) {
                        cb_inner_set_refuse_update.setChecked(true);
                    }
                } else {//取消勾选时，取消拒绝查看
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_download:
                // Download depends on show and preview; checking those re-enters their cases,
                // which only uncheck the owner and the matching refusal.
                if (isChecked) {//勾选时，取消责任人和拒绝下载，并勾选允许查看、预览
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                } else {
                    // Copy and update each require download (checking them checks download), so
                    // losing download drops both allows.
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                }

                break;
            case R.id.cb_inner_set_refuse_download:
                if (isChecked) {
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_refuse_copy.setChecked(true);
                    if (!"archivedoc".equals(templateInfo.doctype)) {
                        cb_inner_set_refuse_update.setChecked(true);
                    }
                } else {//取消勾选时，取消拒绝查看、预览
                    // Unchecking refuse_download drops refuse_show and refuse_preview, the broader
                    // refusals whose cascades check it.
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_copy:
                // Copy, like update below, implies download, preview and show. These dependencies
                // match the ones the unchecking cases above undo.
                if (isChecked) {//勾选时，取消责任人和拒绝复制，并勾选允许下载、预览、查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_copy.setChecked(false);
                    cb_inner_set_allow_download.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_refuse_copy:
                if (isChecked) {//勾选时，取消责任人和允许复制
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                } else {
                    // Unchecking refuse_copy, and likewise refuse_update, drops refuse_show,
                    // refuse_preview and refuse_download, each of which checks it in its cascade.
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_update:
                if (isChecked) {//勾选时，取消责任人和拒绝更新，并勾选允许下载、预览、查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_update.setChecked(false);
                    cb_inner_set_allow_download.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_refuse_update:
                if (isChecked) {//勾选时，取消责任人和允许更新
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                } else {
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_newcreate:
                // Newcreate, like delete below, depends only on show.
                if (isChecked) {//勾选时，取消责任人和拒绝新建，并勾选允许查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_newcreate.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_refuse_newcreate:
                if (isChecked) {//勾选时，取消责任人和允许新建
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_newcreate.setChecked(false);
                } else {
                    // Only refuse_show checks refuse_newcreate, so only refuse_show is cleared.
                    // Delete follows the same rule.
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_delete:
                if (isChecked) {//勾选时，取消责任人和拒绝删除，并勾选允许查看
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_delete.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_refuse_delete:
                if (isChecked) {//勾选时，取消责任人和允许删除
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_delete.setChecked(false);
                } else {
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_allow_owner:

                if (isChecked) {//勾选责任人时清除所有权限，置灰指定期限并勾选永久
                    cb_inner_set_allow_show.setChecked(false);
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_allow_preview.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_refuse_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                    cb_inner_set_refuse_update.setChecked(false);
                    cb_inner_set_allow_newcreate.setChecked(false);
                    cb_inner_set_refuse_newcreate.setChecked(false);
                    cb_inner_set_allow_delete.setChecked(false);
                    cb_inner_set_refuse_delete.setChecked(false);
                    // With the owner checked, the dated choice is locked and forever is forced on.
                    // Forever's own case then hides the date text and, since owner is already
                    // checked, leaves the date box disabled.
                    cb_inner_set_date.setEnabled(false);
                    tv_inner_date_appoint.setEnabled(false);
                    cb_inner_set_forever.setChecked(true);
                    tv_inner_forever.setEnabled(true);
                } else {
                    // Unchecking owner unlocks the dated choice. With a capped template, it
                    // switches to dated, and that case unchecks forever and keeps it disabled.
                    cb_inner_set_date.setEnabled(true);
                    tv_inner_date_appoint.setEnabled(true);
                    if (templateInfo.isLimitexpiredays()) {
                        cb_inner_set_date.setChecked(true);
                        tv_inner_forever.setEnabled(false);
                    }
                }

                break;
            case R.id.cb_inner_set_forever:
                if (isChecked) {//如果【永久勾选】则置灰有效期
                    // Forever disables itself and unchecks date, which hides the date text.
                    cb_inner_set_forever.setEnabled(false);
                    cb_inner_set_date.setChecked(false);
                    tv_inner_date.setVisibility(View.INVISIBLE);
                    // The date box is re-enabled so the user can switch back, unless an owner is
                    // set, which keeps expiry forever.
                    if (!cb_inner_set_allow_owner.isChecked()) {
                        cb_inner_set_date.setEnabled(true);
                    }
                }
                break;
            case R.id.cb_inner_set_date:
                if (isChecked) {//如果【指定期限勾选】则取消永久勾选，及时为置灰状态.
                    // Date disables itself and unchecks forever. The dialog opened from
                    // tv_inner_date then supplies the actual time.
                    cb_inner_set_date.setEnabled(false);

                    cb_inner_set_forever.setChecked(false);
                    tv_inner_date.setVisibility(View.VISIBLE);
                    // A capped template keeps forever disabled, so once dated, the expiry only
                    // returns to forever through checking the owner box.
                    if (templateInfo.isLimitexpiredays()) {
                        cb_inner_set_forever.setEnabled(false);
                        tv_inner_forever.setEnabled(false);
                    } else {
                        cb_inner_set_forever.setEnabled(true);
                    }

                }
                break;
        }
    }

    /**
     * Handles the three bound click targets: the date text opens the picker dialog, cancel goes
     * back through onBackPressed without setting a result here, and save runs saveAndReturn.
     */
    @OnClick({R.id.tv_inner_date, R.id.tv_inner_set_cancel, R.id.tv_inner_set_save})
    public void onClickView(View v) {
        switch (v.getId()) {
            case R.id.tv_inner_date:
                showTimeLimitDialog();
                break;
            case R.id.tv_inner_set_cancel:
                onBackPressed();
                break;
            case R.id.tv_inner_set_save:
                saveAndReturn();
                break;
        }
    }

    /**
     * Reads the bundle "bundle1" from the launching intent; without it, no view is filled and no
     * listener is attached. A dated end time is divided by 1000 before any view uses it, pairing
     * with the multiply in collectPermValues.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("bundle1");
            if (bundle != null) {
                templateInfo = (InnerTemplateInfo) bundle.getSerializable("mInnerTemplateInfo");
                ownerAndPermInfo = (OwnerAndPermInfo) bundle.getSerializable("info");
                if (ownerAndPermInfo.getEndtime() != -1) {
                    ownerAndPermInfo.setEndtime(ownerAndPermInfo.getEndtime() / 1000);
                }

                index = bundle.getInt("index");

                // Save starts disabled, and the views are filled before the listeners are
                // attached. As a result, the setChecked calls in refreshPermViews neither cascade
                // through onCheckedChanged nor enable save.
                tv_inner_set_save.setEnabled(false);
                refreshPermViews();
                cb_inner_set_allow_show.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_show.setOnCheckedChangeListener(this);
                cb_inner_set_allow_preview.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_preview.setOnCheckedChangeListener(this);
                cb_inner_set_allow_download.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_download.setOnCheckedChangeListener(this);
                cb_inner_set_allow_copy.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_copy.setOnCheckedChangeListener(this);
                cb_inner_set_allow_update.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_update.setOnCheckedChangeListener(this);
                cb_inner_set_allow_newcreate.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_newcreate.setOnCheckedChangeListener(this);
                cb_inner_set_allow_delete.setOnCheckedChangeListener(this);
                cb_inner_set_refuse_delete.setOnCheckedChangeListener(this);
                cb_inner_set_allow_owner.setOnCheckedChangeListener(this);
                cb_inner_set_forever.setOnCheckedChangeListener(this);
                cb_inner_set_date.setOnCheckedChangeListener(this);
            }
        }
    }

    /**
     * Inflates activity_inner_set as this screen's content view with no parent; the
     * ButterKnife-bound fields refer to views in this layout.
     */
    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_inner_set, null);
    }
}
