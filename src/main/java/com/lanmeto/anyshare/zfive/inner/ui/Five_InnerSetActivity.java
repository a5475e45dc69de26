/*
 * Lets the user edit one accessor's allow and refuse permissions and expiry, then returns the
 * edited record to the calling screen. initView unpacks the record, the template and a list index
 * from the launching intent. It calls bindPermissionState to lay out rows and checkboxes, and only
 * then attaches onCheckedChanged, so the initial state triggers no cascades. While the user edits,
 * onCheckedChanged keeps related boxes consistent and enables save, and showExpireDatePicker
 * writes a chosen expiry into the record. saveAndFinish runs collectPermissionState, which folds
 * the boxes into two bit masks and an end time, and returns the record with its index as the
 * activity result.
 */
package com.lanmeto.anyshare.zfive.inner.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.inner.bean.Five_OwnerAndPermInfo;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.zfive.bean.inner.Five_InnerTemplateInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own listener for every permission and expiry checkbox, so all the rules that link
 * boxes to each other live in onCheckedChanged.
 */
public class Five_InnerSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Shows the accessor name, followed by the level in parentheses when getCsflevel returns a
     * non-empty string.
     */
    @BindView(R.id.tv_inner_visiter)
    public Five_ASTextView tv_inner_visiter;

    /**
     * Allow column. It has an owner box that the refuse column lacks, and checking the owner box
     * clears every other allow and refuse box.
     */
    @BindView(R.id.cb_inner_set_allow_show)
    public CheckBox cb_inner_set_allow_show;
    @BindView(R.id.cb_inner_set_allow_preview)
    public CheckBox cb_inner_set_allow_preview;
    @BindView(R.id.cb_inner_set_allow_download)
    public CheckBox cb_inner_set_allow_download;
    @BindView(R.id.cb_inner_set_allow_copy)
    public CheckBox cb_inner_set_allow_copy;
    @BindView(R.id.cb_inner_set_allow_update)
    public CheckBox cb_inner_set_allow_update;
    @BindView(R.id.cb_inner_set_allow_newcreate)
    public CheckBox cb_inner_set_allow_newcreate;
    @BindView(R.id.cb_inner_set_allow_delete)
    public CheckBox cb_inner_set_allow_delete;
    @BindView(R.id.cb_inner_set_allow_owner)
    public CheckBox cb_inner_set_allow_owner;

    /**
     * Refuse column, one box per permission except owner.
     */
    @BindView(R.id.cb_inner_set_refuse_show)
    public CheckBox cb_inner_set_refuse_show;
    @BindView(R.id.cb_inner_set_refuse_preview)
    public CheckBox cb_inner_set_refuse_preview;
    @BindView(R.id.cb_inner_set_refuse_download)
    public CheckBox cb_inner_set_refuse_download;
    @BindView(R.id.cb_inner_set_refuse_copy)
    public CheckBox cb_inner_set_refuse_copy;
    @BindView(R.id.cb_inner_set_refuse_update)
    public CheckBox cb_inner_set_refuse_update;
    @BindView(R.id.cb_inner_set_refuse_newcreate)
    public CheckBox cb_inner_set_refuse_newcreate;
    @BindView(R.id.cb_inner_set_refuse_delete)
    public CheckBox cb_inner_set_refuse_delete;

    /**
     * Row containers. Their visibility is set in bindPermissionState, and collectPermissionState
     * ignores a box whose row is not VISIBLE. A hidden row therefore adds no bit even if its box
     * is checked. Show has no container field, so its boxes are always read.
     */
    @BindView(R.id.ll_inner_set_preview)
    public LinearLayout ll_inner_set_preview;
    @BindView(R.id.ll_inner_set_download)
    public LinearLayout ll_inner_set_download;
    @BindView(R.id.ll_inner_set_copy)
    public LinearLayout ll_inner_set_copy;
    @BindView(R.id.ll_inner_set_update)
    public LinearLayout ll_inner_set_update;
    @BindView(R.id.ll_inner_set_newcreate)
    public LinearLayout ll_inner_set_newcreate;
    @BindView(R.id.ll_inner_set_delete)
    public LinearLayout ll_inner_set_delete;
    @BindView(R.id.ll_inner_set_owner)
    public LinearLayout ll_inner_set_owner;

    /**
     * The date and forever boxes behave as a pair: checking one unchecks the other, and whichever
     * is checked is disabled, so the user can only switch by checking the other box.
     */
    @BindView(R.id.cb_inner_set_date)
    public CheckBox cb_inner_set_date;
    @BindView(R.id.tv_inner_date)
    public Five_ASTextView tv_inner_date;
    @BindView(R.id.cb_inner_set_forever)
    public CheckBox cb_inner_set_forever;
    @BindView(R.id.tv_inner_forever)
    public Five_ASTextView tv_inner_forever;

    /**
     * Starts disabled in initView and is enabled by any checkbox change or a confirmed date.
     */
    @BindView(R.id.tv_inner_set_save)
    public Five_ASTextView tv_inner_set_save;

    @BindView(R.id.tv_inner_set_cancel)
    public Five_ASTextView tv_inner_set_cancel;

    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;

    /**
     * Record being edited and returned. Its endtime is -1 for no expiry. Otherwise it is divided
     * by 1000 in initView and multiplied back in collectPermissionState, because the screen passes
     * it straight to new Date(long).
     */
    private Five_OwnerAndPermInfo ownerPermInfo;

    /**
     * Whole expiry section, hidden in secret mode.
     */
    @BindView(R.id.rl_inner_perm_date_forever)
    public RelativeLayout rl_inner_perm_date_forever;
    /**
     * Disabled while the owner box is checked and re-enabled when it is cleared.
     */
    @BindView(R.id.tv_inner_date_appoint)
    public Five_ASTextView tv_inner_date_appoint;

    /**
     * Position of this entry in the caller's list. It is only passed back unchanged so the caller
     * can tell which entry was edited.
     */
    private int permIndex;
    /**
     * Read-only template. Its allowperm, limit flag, allowed expiry days, allowowner and doctype
     * decide which rows appear and how far ahead an expiry may be set.
     */
    private Five_InnerTemplateInfo templateInfo;

	@Override
	public View createContentView() {
		// Inflates with no parent view; the activity base class is expected to install the result
		// as the content.
		return View.inflate(activityContext, R.layout.zfive_activity_inner_set,null);
	}

	@Override
	public void initView() {

        // With no intent or no "bundle1" extra the method returns before binding and before
        // attaching any listener, so boxes stay in their layout defaults.
        Intent intent = getIntent();
        if(intent == null){
            return;
        }
        Bundle bundle1 = intent.getBundleExtra("bundle1");
        if(bundle1 == null){
            return;
        }
        templateInfo = (Five_InnerTemplateInfo) bundle1.getSerializable("mInnerTemplateInfo");
        ownerPermInfo = (Five_OwnerAndPermInfo) bundle1.getSerializable("info");
        // The -1 "no expiry" marker is left as is. Any other value is scaled down by 1000 so the
        // Date calls in this screen use it directly.
        if(ownerPermInfo.getEndtime() != -1){
            ownerPermInfo.setEndtime(ownerPermInfo.getEndtime()/1000);
        }
        permIndex = bundle1.getInt("index");
        // Save stays off until something changes. Binding runs before the listeners are attached,
        // so its setChecked calls do not enable it.
        tv_inner_set_save.setEnabled(false);

        // Must run before the listeners below. Otherwise each setChecked during binding would fire
        // the cascades in onCheckedChanged and could change boxes the stored record had set.
        bindPermissionState();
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


    /**
     * Handles the expiry date label, the save button and the cancel button. Cancel goes through
     * onBackPressed, so no result is set and the caller's record is left unedited.
     */
    @OnClick({R.id.tv_inner_date, R.id.tv_inner_set_save, R.id.tv_inner_set_cancel})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_inner_date:
                showExpireDatePicker();
                break;
            case R.id.tv_inner_set_cancel:
                onBackPressed();
                break;
            case R.id.tv_inner_set_save:
                saveAndFinish();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a dialog with a date picker for the expiry. The chosen date is written to
     * ownerPermInfo only when the user confirms.
     */
    public void showExpireDatePicker(){

        // Value kept if the user confirms without moving the picker. When the clamp below applies,
        // it is replaced by the end of the last allowed day.
        long initExpireLong = ownerPermInfo.getEndtime();
        View view  = View.inflate(activityContext, R.layout.zfive_time_limit,null);
        DatePicker picker = (DatePicker) view.findViewById(R.id.dp_Picker);
        // endtime is in milliseconds here, either converted in initView or set to a default in
        // bindPermissionState.
        int mInitialYear = DateUtils.getYear(new Date(ownerPermInfo.getEndtime()));
        int mInitialMon = DateUtils.getMonth(new Date(ownerPermInfo.getEndtime()));
        int mInitialDay = DateUtils.getDayOfMonth(new Date(ownerPermInfo.getEndtime()));
        // The latest allowed expiry. For 7 allowed days this is now plus 7 × 86,400,000 =
        // 604,800,000 ms. The 24L makes the product a long, which matters for larger day counts
        // that would overflow an int.
        long initLimitLong = Calendar.getInstance().getTimeInMillis() + 60 * 60 * 1000 * 24L * templateInfo.getAllowexpiredays();
        // An allowance of -1 would put the limit in the past, so a 30-day window is used instead:
        // 30 × 24 × 60 × 60 × 1000L = 2,592,000,000 ms.
        if(templateInfo.getAllowexpiredays() == -1){
            initLimitLong = 30 * 24 * 60 * 60 * 1000L + Calendar.getInstance().getTimeInMillis();
        }
        // Today is always the earliest pick. The upper bound applies only when the template limits
        // expiry days. If setting a bound throws, the trace is printed and the dialog still opens.
        try {
            picker.setMinDate(Calendar.getInstance().getTimeInMillis());
            if(templateInfo.isLimitexpiredays())
                picker.setMaxDate(initLimitLong);
        }catch (Exception e){
            e.printStackTrace();
        }


        // This clamp runs only when the template limits expiry days. A stored expiry past the
        // window then opens at the window's last day, at end of day.
        if(templateInfo.isLimitexpiredays() && ownerPermInfo.getEndtime() > initLimitLong){
            mInitialYear = DateUtils.getYear(new Date(initLimitLong));//超过最大限制时间时，取最大限制日期
            mInitialMon = DateUtils.getMonth(new Date(initLimitLong));
            mInitialDay = DateUtils.getDayOfMonth(new Date(initLimitLong));
            // The clamped start is moved to the end of that day, matching how onDateChanged builds
            // every picked value.
            initExpireLong = DateUtils.endOfDayMillis(mInitialYear, mInitialMon,  mInitialDay);
        }

        // A one-element array lets the anonymous listener below update a value that the OK handler
        // later reads, since a captured local cannot be reassigned.
        final long[] tempExpireLong = new long[]{initExpireLong};
        // DatePicker months start at 0, while DateUtils months are treated as starting at 1, hence
        // the -1 here and the +1 in the listener.
        picker.init(mInitialYear,mInitialMon - 1,  mInitialDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker pickers, int year, int month, int dayOfMonth) {
                // Picking 5 March reports month 2, which becomes endOfDayMillis(year, 3, 5), the
                // end of that day.
                tempExpireLong[0] = DateUtils.endOfDayMillis(year, month+1,  dayOfMonth);
            }
        });

        // Wraps the inflated picker view in the shared dialog, with the empty message leaving only
        // the picker visible.
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, 1, -1, activityContext.getResources().getColor(R.color.blue_047AFF), -1, view);
        builder.setMessage("");
        builder.setNegativeButton(ResourceUtil.getString(R.string.cancel, activityContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Shows the picked date, stores it on the record and enables save. Cancel only dismisses,
        // so the record keeps its previous endtime.
        builder.setPositiveButton(ResourceUtil.getString(R.string.ok, activityContext), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_inner_date.setText(DateUtils.formatDate(new Date(tempExpireLong[0])));
                ownerPermInfo.setEndtime(tempExpireLong[0]);
                tv_inner_set_save.setEnabled(true);
                dialog.dismiss();
            }
        });

        builder.create().show();
    }

    /**
     * Writes the checkbox state into ownerPermInfo, then returns it with permIndex under "bundle",
     * using the result code the caller checks.
     */
    public void saveAndFinish(){

        // Must run before the record is put in the bundle, because it sets the masks, the owner
        // flag and the end time, including scaling the time back up by 1000.
        collectPermissionState();

        Intent intent = new Intent(Five_InnerSetActivity.this, Five_InnerLinkActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("index", permIndex);
        bundle.putSerializable("info", ownerPermInfo);
        intent.putExtra("bundle",bundle);
        setResult(ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY,intent);
        finish();
    }

    /**
     * Sets the title, row visibility, checked boxes and expiry controls from the template and the
     * record. Every permission test is a substring search for a localized permission name inside
     * the text built by getAllowPermStr or getRefusePermStr.
     */
    public void bindPermissionState(){
        // The level suffix is added only when getCsflevel returns a non-empty string, giving for
        // example "name(level)".
        String title = ownerPermInfo.getName() + (TextUtils.isEmpty(ownerPermInfo.getCsflevel(activityContext))?"":("(" + ownerPermInfo.getCsflevel(activityContext) + ")"));
        tv_title.setText(ResourceUtil.getString(R.string.inner_set_perm,activityContext));
        tv_inner_visiter.setText(title);
        // The template's allowed permissions, the record's allowed permissions, and the record's
        // refused permissions (whose text also depends on the template's allowed set).
        String allow_targe = Five_OwnerAndPermInfo.getAllowPermStr(templateInfo.getAllowperm(),activityContext);
        String allow_source = Five_OwnerAndPermInfo.getAllowPermStr(ownerPermInfo.getAllowpermvalue(),activityContext);
        String refuse_source = Five_OwnerAndPermInfo.getRefusePermStr(ownerPermInfo.getRefusepermvalue(), templateInfo.getAllowperm(),activityContext);

        // Show has no row to hide. An allowed match wins, and a refuse match or the general
        // visit-refused text checks the refuse box. When neither matches, both stay unchecked.
        if(allow_source.indexOf( ResourceUtil.getString(R.string.inner_perm_show,activityContext)) != -1){
            cb_inner_set_allow_show.setChecked(true);
        }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_show,activityContext)) != -1
                || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
            cb_inner_set_refuse_show.setChecked(true);
        }

        // A row is hidden only when its permission appears in none of the three strings. Otherwise
        // it is shown, and allow is checked first, then refuse, the same way as show. The same
        // rule repeats for download, copy, update, create and delete.
        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_preview,activityContext)) == -1
                && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_preview,activityContext)) == -1
                && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_preview,activityContext)) == -1){
            ll_inner_set_preview.setVisibility(View.GONE);
        }else{
            ll_inner_set_preview.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_preview,activityContext)) != -1){
                cb_inner_set_allow_preview.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_preview,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_preview.setChecked(true);
            }
        }

        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_download,activityContext)) == -1
        && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_download,activityContext)) == -1
        && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_download,activityContext)) == -1){
            ll_inner_set_download.setVisibility(View.GONE);
        }else{
            ll_inner_set_download.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_download,activityContext)) != -1){
                cb_inner_set_allow_download.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_download,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_download.setChecked(true);
            }
        }

        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_copy,activityContext)) == -1
                && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_copy,activityContext)) == -1
                && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_copy,activityContext)) == -1){
            ll_inner_set_copy.setVisibility(View.GONE);
        }else {
            ll_inner_set_copy.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_copy,activityContext)) != -1){
                cb_inner_set_allow_copy.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_copy,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_copy.setChecked(true);
            }
        }

        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_update,activityContext)) == -1
                && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_update,activityContext)) == -1
                && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_update,activityContext)) == -1){
            ll_inner_set_update.setVisibility(View.GONE);
        }else {
            ll_inner_set_update.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_update,activityContext)) != -1){
                cb_inner_set_allow_update.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_update,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_update.setChecked(true);
            }
        }

        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_newcreate,activityContext)) == -1
                && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_newcreate,activityContext)) == -1
                && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_newcreate,activityContext)) == -1){
            ll_inner_set_newcreate.setVisibility(View.GONE);
        }else {
            ll_inner_set_newcreate.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_newcreate,activityContext)) != -1){
                cb_inner_set_allow_newcreate.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_newcreate,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_newcreate.setChecked(true);
            }
        }

        if(allow_targe.indexOf( ResourceUtil.getString(R.string.inner_perm_delete,activityContext)) == -1
                && allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_delete,activityContext)) == -1
                && refuse_source.indexOf( ResourceUtil.getString(R.string.inner_perm_delete,activityContext)) == -1){
            ll_inner_set_delete.setVisibility(View.GONE);
        }else {
            ll_inner_set_delete.setVisibility(View.VISIBLE);
            if(allow_source.indexOf(ResourceUtil.getString(R.string.inner_perm_delete,activityContext)) != -1){
                cb_inner_set_allow_delete.setChecked(true);
            }else if(refuse_source.indexOf(ResourceUtil.getString(R.string.inner_perm_delete,activityContext)) != -1
                    || refuse_source.indexOf(ResourceUtil.getString(R.string.inner_visit_perm_refuse,activityContext)) != -1){
                cb_inner_set_refuse_delete.setChecked(true);
            }
        }

        // Since && binds tighter than ||, an existing owner always gets the owner row. Anyone else
        // needs a template that allows owners, a doctype other than "userdoc", and an accessor
        // type other than "department".
        if(ownerPermInfo.isOwner() || (templateInfo.isAllowowner() && !"userdoc".equals(templateInfo.doctype)) && !"department".equals(ownerPermInfo.getAccessortype())){
            ll_inner_set_owner.setVisibility(View.VISIBLE);
            // With no allowed and no refused permissions, the entry counts as an owner. The owner
            // box is checked and the date controls are disabled.
            if(allow_source.length() == 0 && refuse_source.length() == 0){
                cb_inner_set_allow_owner.setChecked(true);
                cb_inner_set_date.setEnabled(false);
                tv_inner_date_appoint.setEnabled(false);
            }
        }else{
            ll_inner_set_owner.setVisibility(View.GONE);
        }

        // Having no expiry checks forever and hides the date text. It also writes a default end
        // time into the record, so the picker and a later switch to the date box start from a real
        // date.
        if(ownerPermInfo.getEndtime() == -1){
            cb_inner_set_forever.setChecked(true);
            tv_inner_date.setVisibility(View.INVISIBLE);
            long current = System.currentTimeMillis();
            if(templateInfo.isLimitexpiredays() ){
                // With a limit, the default is the smaller of 30 days and the allowance. For
                // example, an allowance of 10 gives now + 864,000,000 ms, and 45 gives now +
                // 2,592,000,000 ms.
                if(templateInfo.getAllowexpiredays() > 30){
                    tv_inner_date.setText(DateUtils.formatDate(new Date(current + 60 * 60 * 1000 * 24L *30)));
                    ownerPermInfo.setEndtime(current + 60 * 60 * 1000 * 24L *30);
                }else{
                    tv_inner_date.setText(DateUtils.formatDate(new Date(current + 60 * 60 * 1000 * 24L *templateInfo.getAllowexpiredays())));
                    ownerPermInfo.setEndtime(current + 60 * 60 * 1000 * 24L *templateInfo.getAllowexpiredays());
                }
            }else{
                // Without a limit, -1 means no allowance, so 30 days is used. Any other allowance
                // is used as the number of days.
                if(templateInfo.getAllowexpiredays() == -1){
                    tv_inner_date.setText(DateUtils.formatDate(new Date(current + 60 * 60 * 1000 * 24L *30)));
                    ownerPermInfo.setEndtime(current + 60 * 60 * 1000 * 24L *30);
                }else{
                    tv_inner_date.setText(DateUtils.formatDate(new Date(current + 60 * 60 * 1000 * 24L *templateInfo.getAllowexpiredays())));
                    ownerPermInfo.setEndtime(current + 60 * 60 * 1000 * 24L *templateInfo.getAllowexpiredays());
                }
            }
        } else {
            // A stored expiry checks the date box and shows the date. Under a limit, the forever
            // text is also disabled.
            cb_inner_set_date.setChecked(true);
            tv_inner_date.setVisibility(View.VISIBLE);
            tv_inner_date.setText(DateUtils.formatDate(new Date(ownerPermInfo.getEndtime())));
            if(templateInfo.isLimitexpiredays()){
                tv_inner_forever.setEnabled(false);
            }
        }

        // Under a limit the forever box can never be checked by the user. It stays checked only if
        // the record already had no expiry or the owner box forced it.
        if(templateInfo.isLimitexpiredays())
            cb_inner_set_forever.setEnabled(false);

        // Disables whichever box of the pair is checked, so the user switches by checking the
        // other one.
        if(cb_inner_set_date.isChecked()){
            cb_inner_set_date.setEnabled(false);
        }else{
            cb_inner_set_forever.setEnabled(false);
        }
        // Secret mode hides the delete, owner and expiry rows. Because the delete row is then
        // GONE, collectPermissionState drops both delete bits.
        if (AppPreferences.isEnableSecretMode(activityContext)) {
            ll_inner_set_delete.setVisibility(View.GONE);
            ll_inner_set_owner.setVisibility(View.GONE);
            rl_inner_perm_date_forever.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the bit masks show 1, preview 2, download 4, create 8, update 16, delete 32 and copy
     * 64 from the visible boxes. It also turns the forever or date choice into the stored end
     * time.
     */
    public void collectPermissionState(){
        int allows = 0;
        int refuses = 0;
        // While owner is checked, only the owner flag is set. The allow and refuse masks keep the
        // values the record arrived with.
        if(cb_inner_set_allow_owner.isChecked()){
            ownerPermInfo.setOwner(true);
        }else{
            ownerPermInfo.setOwner(false);

            // For example, show, preview and download allowed with copy refused gives allows 1 + 2
            // + 4 = 7 and refuses 64.
            if(cb_inner_set_allow_show.isChecked())
                allows = allows + 1;

            if(ll_inner_set_preview.getVisibility() == View.VISIBLE && cb_inner_set_allow_preview.isChecked())
                allows = allows + 2;

            if(ll_inner_set_download.getVisibility() == View.VISIBLE && cb_inner_set_allow_download.isChecked())
                allows = allows + 4;

            if(ll_inner_set_newcreate.getVisibility() == View.VISIBLE && cb_inner_set_allow_newcreate.isChecked())
                allows = allows + 8;

            if(ll_inner_set_update.getVisibility() == View.VISIBLE && cb_inner_set_allow_update.isChecked())
                allows = allows + 16;

            if(ll_inner_set_delete.getVisibility() == View.VISIBLE && cb_inner_set_allow_delete.isChecked())
                allows = allows + 32;

            if(ll_inner_set_copy.getVisibility() == View.VISIBLE && cb_inner_set_allow_copy.isChecked())
                allows = allows + 64;

            // Overwrites the record's allow mask, so an unchecked box clears a permission the
            // record previously had.
            ownerPermInfo.setAllowpermvalue(allows);


            if(cb_inner_set_refuse_show.isChecked())
                refuses = refuses + 1;

            if(ll_inner_set_preview.getVisibility() == View.VISIBLE && cb_inner_set_refuse_preview.isChecked())
                refuses = refuses + 2;

            if(ll_inner_set_download.getVisibility() == View.VISIBLE && cb_inner_set_refuse_download.isChecked())
                refuses = refuses + 4;

            if(ll_inner_set_newcreate.getVisibility() == View.VISIBLE && cb_inner_set_refuse_newcreate.isChecked())
                refuses = refuses + 8;

            if(ll_inner_set_update.getVisibility() == View.VISIBLE && cb_inner_set_refuse_update.isChecked())
                refuses = refuses + 16;

            if(ll_inner_set_delete.getVisibility() == View.VISIBLE && cb_inner_set_refuse_delete.isChecked())
                refuses = refuses + 32;

            if(ll_inner_set_copy.getVisibility() == View.VISIBLE && cb_inner_set_refuse_copy.isChecked())
                refuses = refuses + 64;

            ownerPermInfo.setRefusepermvalue(refuses);
        }

        // Forever stores -1. Otherwise the millisecond value is scaled back up, undoing the
        // division in initView.
        if(cb_inner_set_forever.isChecked()){
            ownerPermInfo.setEndtime(-1);
        }else{
            // Reverses the division in initView. For example, 1,700,000,000,000 here becomes
            // 1,700,000,000,000,000.
            ownerPermInfo.setEndtime(ownerPermInfo.getEndtime() * 1000);
        }
    }

    /**
     * Any change enables save. Each setChecked below that actually changes a box fires this method
     * again for that box, so one click can cascade through several cases before returning.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        tv_inner_set_save.setEnabled(true);
        switch (buttonView.getId()){
            // Only the checked transition acts, because the date box is disabled while checked and
            // is cleared only through the forever case.
            case R.id.cb_inner_set_date:
                if(isChecked) {
                    cb_inner_set_date.setEnabled(false);
                    cb_inner_set_forever.setChecked(false);
                    tv_inner_date.setVisibility(View.VISIBLE);
                    if(templateInfo.isLimitexpiredays()){
                        cb_inner_set_forever.setEnabled(false);
                        tv_inner_forever.setEnabled(false);
                    } else{
                        cb_inner_set_forever.setEnabled(true);
                    }
                }
                break;
            // Re-enables the date box unless owner is checked, which keeps an owner on no expiry.
            case R.id.cb_inner_set_forever:
                if(isChecked) {
                    cb_inner_set_forever.setEnabled(false);
                    cb_inner_set_date.setChecked(false);
                    tv_inner_date.setVisibility(View.INVISIBLE);
                    if(!cb_inner_set_allow_owner.isChecked()){
                        cb_inner_set_date.setEnabled(true);
                    }
                }
                break;
            // Allow show is the base of the allow column. Checking it clears owner and refuse
            // show. Clearing it clears every other allow box, and the preview case then cascades
            // to clear the boxes below it.
            case R.id.cb_inner_set_allow_show:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_show.setChecked(false);
                }else{
                    cb_inner_set_allow_preview.setChecked(false);
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                    cb_inner_set_allow_newcreate.setChecked(false);
                    cb_inner_set_allow_delete.setChecked(false);
                }
                break;
            // Allowing preview implies show. Withdrawing it withdraws download, copy and update,
            // which depend on it.
            case R.id.cb_inner_set_allow_preview:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                }else{
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                }
                break;
            // Allowing download also checks preview and show, each of which clears its own refuse
            // box through its own case.
            case R.id.cb_inner_set_allow_download:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                }else{
                    cb_inner_set_allow_copy.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                }
                break;
            // Copy, and update below it, require download, preview and show. Clearing copy or
            // update changes nothing else.
            case R.id.cb_inner_set_allow_copy:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_copy.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                    cb_inner_set_allow_download.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_allow_update:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_update.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                    cb_inner_set_allow_preview.setChecked(true);
                    cb_inner_set_allow_download.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_allow_newcreate:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_newcreate.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            case R.id.cb_inner_set_allow_delete:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_refuse_delete.setChecked(false);
                    cb_inner_set_allow_show.setChecked(true);
                }
                break;
            // Owner clears all fourteen other boxes and forces forever. The forever case then
            // unchecks the date box and, because owner is already checked, leaves the date box
            // disabled.
            case R.id.cb_inner_set_allow_owner:
                if(isChecked){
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
                    cb_inner_set_date.setEnabled(false);
                    tv_inner_date_appoint.setEnabled(false);
                    cb_inner_set_forever.setChecked(true);
                    tv_inner_forever.setEnabled(true);
                }else{
                    cb_inner_set_date.setEnabled(true);
                    tv_inner_date_appoint.setEnabled(true);
                    // Under a limit, leaving owner checks the date box, so the entry cannot keep
                    // no expiry. The date case then unchecks forever.
                    if(templateInfo.isLimitexpiredays()){
                        cb_inner_set_date.setChecked(true);
                        tv_inner_forever.setEnabled(false);
                    }
                }
                break;
            // Refusing show refuses every other permission as well, and clears owner and allow
            // show. Clearing allow show then clears every allow box through its cascade.
            case R.id.cb_inner_set_refuse_show:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(true);
                    cb_inner_set_refuse_download.setChecked(true);
                    cb_inner_set_refuse_copy.setChecked(true);
                    cb_inner_set_refuse_update.setChecked(true);
                    cb_inner_set_refuse_newcreate.setChecked(true);
                    cb_inner_set_refuse_delete.setChecked(true);
                }
                break;
            // Refusing preview also refuses download, copy and update. Unchecking it unchecks
            // refuse show, because a full refusal no longer holds.
            case R.id.cb_inner_set_refuse_preview:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(true);
                    cb_inner_set_refuse_copy.setChecked(true);
                    cb_inner_set_refuse_update.setChecked(true);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
            // Unchecking refuse download also unchecks refuse preview and refuse show, since both
            // imply a download refusal.
            case R.id.cb_inner_set_refuse_download:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_download.setChecked(false);
                    cb_inner_set_refuse_copy.setChecked(true);
                    cb_inner_set_refuse_update.setChecked(true);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                }
                break;
            // Refuse copy and refuse update are leaves. Checking one only clears owner and its
            // allow box, and unchecking it unchecks the refuse boxes that imply it.
            case R.id.cb_inner_set_refuse_copy:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_copy.setChecked(false);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_refuse_update:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_update.setChecked(false);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                    cb_inner_set_refuse_preview.setChecked(false);
                    cb_inner_set_refuse_download.setChecked(false);
                }
                break;
            // Create and delete depend only on show, so unchecking their refusal only unchecks
            // refuse show.
            case R.id.cb_inner_set_refuse_newcreate:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_newcreate.setChecked(false);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
            case R.id.cb_inner_set_refuse_delete:
                if(isChecked){
                    cb_inner_set_allow_owner.setChecked(false);
                    cb_inner_set_allow_delete.setChecked(false);
                }else{
                    cb_inner_set_refuse_show.setChecked(false);
                }
                break;
        }
    }

}
