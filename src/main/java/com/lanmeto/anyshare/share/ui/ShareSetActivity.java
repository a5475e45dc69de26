/*
 * Lets the user turn an external share link for one document on or off and edit its settings:
 * access permission, expiration date, access password, an access-count limit and, when the client
 * watermark flag is set, user, time and text watermarks. initView reads the link, its template
 * limits and the document from the intent. It fills a LinkSetInfo working copy through
 * initLinkSetInfo and hands that copy to a ShareSetPresenter whose dialogs edit it, while
 * refreshShareSettings mirrors it into the views. Saving first checks the chosen end time against
 * the server clock, then reloads the link template, and then creates or updates the link through
 * LinkManager or closes it. Exits through onBackPressed return the template and link info as the
 * activity result.
 */
package com.lanmeto.anyshare.share.ui;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.requestbean.AuthServerTimeBean;
import com.lanmeto.anyshare.global.requestbean.LinkCloseBean;
import com.lanmeto.anyshare.global.requestbean.PermGetExternalLinkTemplate;
import com.lanmeto.anyshare.link.LinkManager;
import com.lanmeto.anyshare.link.share.ShareSetPresenter;
import com.lanmeto.anyshare.share.bean.LinkSetInfo;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.share.ExternalLinkInfo;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.LoadingDialog;
import com.lanmeto.libcommon.widget.NormalDialog;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSetActivity extends BaseActivity {
    private static final String TAG = "ShareSetActivity";
    /**
     * Link state received from the intent. A null getLink() marks a document with no link yet.
     * After a successful create or close this field is replaced, so onBackPressed returns the new
     * state.
     */
    private LinkInfo linkInfo;
    /**
     * The shared document. Its docid addresses the create and close requests. A size above -1
     * makes the permission code narrow choices whose labels name upload.
     */
    private ANObjectItem docItem;
    /**
     * Created in initView and shown while a save is in progress. Each ending path of the save
     * chain dismisses it through cancelLoadingDialog.
     */
    private LoadingDialog loadingDialog6;
    /**
     * Working copy edited by the checkboxes and the presenter, and sent on save. linkInfo keeps
     * the values as loaded until the server answers.
     */
    private LinkSetInfo linkSetInfo;
    /**
     * Shows the permission, expiry and access-count pickers. It is built with the same linkSetInfo
     * and save button as this activity.
     */
    private ShareSetPresenter linkSettingPicker;
    /**
     * Template limits from the intent. The save chain reloads it from the server before each
     * create or close. When the template request is not supported, it is overwritten with default
     * values instead.
     */
    private ExternalLinkInfo externalLinkInfo;
    /**
     * Holds the stored server version string until initView rewrites it to its digits only. An
     * empty value makes the version tests treat the server as old.
     */
    String serverVersionDigits;
    /**
     * Stays 5 when no version is stored. A value above 5 passes the newer-server tests on its own.
     */
    int serverMajorVersion = 5;
    /**
     * Client flag from preferences. When false, the watermark rows are never shown, the save check
     * for empty watermark text is skipped, and refreshShareSettings does not copy linkInfo's
     * watermark choices.
     */
    private boolean watermarkEnabled = false;
    /**
     * Views bound by ButterKnife from activity_share_set. The cb_ checkboxes hold toggles, the rl_
     * and ll_ rows are shown or hidden as a group by setViewsVisibility, and the tv_ views show
     * chosen values.
     */
    @BindView(R.id.cb_share_open_link)
    public CheckBox cb_share_open_link;
    @BindView(R.id.cb_share_visit_password)
    public CheckBox cb_share_visit_password;
    @BindView(R.id.cb_share_limit_link_time)
    public CheckBox cb_share_limit_link_time;
    @BindView(R.id.cb_share_watermark_user)
    public CheckBox cb_share_watermark_user;
    @BindView(R.id.cb_share_watermark_time)
    public CheckBox cb_share_watermark_time;
    @BindView(R.id.cb_share_watermark_text)
    public CheckBox cb_share_watermark_text;
    @BindView(R.id.rl_share_visit_password)
    public RelativeLayout rl_share_visit_password;
    @BindView(R.id.rl_share_limit_link_time)
    public RelativeLayout rl_share_limit_link_time;
    @BindView(R.id.ll_access_permission)
    public LinearLayout ll_access_permission;
    @BindView(R.id.ll_expiration_date)
    public LinearLayout ll_expiration_date;
    @BindView(R.id.ll_share_show_password)
    public LinearLayout ll_share_show_password;
    @BindView(R.id.ll_share_set_open_time)
    public LinearLayout ll_share_set_open_time;
    @BindView(R.id.rl_share_watermark_user)
    public RelativeLayout rl_share_watermark_user;
    @BindView(R.id.rl_share_watermark_time)
    public RelativeLayout rl_share_watermark_time;
    @BindView(R.id.rl_share_watermark_text)
    public RelativeLayout rl_share_watermark_text;
    /**
     * Row that opens the watermark text editor. It is visible only while the text watermark
     * checkbox is checked.
     */
    @BindView(R.id.rl_share_watermark_set)
    public RelativeLayout rl_share_watermark_set;
    @BindView(R.id.sv_share_set)
    public ScrollView sv_share_set;
    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    /**
     * Starts disabled in initView. Setting changes turn it on, and the confirm button of the
     * result-1 dialog turns it off again.
     */
    @BindView(R.id.tv_share_set_save)
    public ASTextView tv_share_set_save;
    @BindView(R.id.tv_share_set_cancel)
    public ASTextView tv_share_set_cancel;
    /**
     * Shows an existing password at text size 15, or four middle dots at size 40 when the password
     * is new or empty.
     */
    @BindView(R.id.tv_share_show_password)
    public ASTextView tv_share_show_password;
    @BindView(R.id.tv_share_set_open_time)
    public ASTextView tv_share_set_open_time;
    @BindView(R.id.tv_access_permission)
    public ASTextView tv_access_permission;
    @BindView(R.id.tv_expiration_date)
    public ASTextView tv_expiration_date;

    /**
     * One click handler for all toggles and rows. Each checkbox branch reads the already toggled
     * state, writes it into linkSetInfo and enables save. The picker rows delegate to the
     * presenter, save starts the save chain, and cancel leaves with the current results.
     */
    @OnClick({R.id.cb_share_open_link, R.id.cb_share_visit_password, R.id.cb_share_limit_link_time,
            R.id.cb_share_watermark_user,R.id.cb_share_watermark_time,R.id.cb_share_watermark_text,
            R.id.tv_share_set_cancel, R.id.tv_share_set_save,
            R.id.ll_share_set_open_time, R.id.rl_share_watermark_set,
            R.id.ll_access_permission, R.id.ll_expiration_date})
    public void onClickView(View v) {
        switch (v.getId()) {
            // Toggling the link redraws the whole form for the new state, so it shows linkInfo's
            // saved values or the template defaults again.
            case R.id.cb_share_open_link:
                tv_share_set_save.setEnabled(true);
                if (cb_share_open_link.isChecked()) {
                    refreshShareSettings(true);
                } else {
                    refreshShareSettings(false);
                }
                break;
            case R.id.cb_share_visit_password:
                tv_share_set_save.setEnabled(true);
                if (cb_share_visit_password.isChecked()) {
                    // setOpen is the password switch of linkSetInfo. A freshly enabled password
                    // has no text yet, so only the masked placeholder is shown.
                    linkSetInfo.setOpen(true);
                    tv_share_show_password.setTextSize(40);
                    tv_share_show_password.setText("\u00B7\u00B7\u00B7\u00B7");
                    ll_share_show_password.setVisibility(View.VISIBLE);
                } else {
                    linkSetInfo.setOpen(false);
                    ll_share_show_password.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_share_limit_link_time:
                tv_share_set_save.setEnabled(true);
                if (cb_share_limit_link_time.isChecked()) {
                    // The limit starts at the template's allowed access count, for example 10 when
                    // the default template values were filled in during a save. Unchecking stores
                    // -1, the same no-limit value initLinkSetInfo uses.
                    linkSetInfo.setIsLimittimes(true);
                    linkSetInfo.setLimittimes(externalLinkInfo.getAllowaccesstimes());
                    ll_share_set_open_time.setVisibility(View.VISIBLE);
                    tv_share_set_open_time.setText(String.format(ValuesUtil.getString(R.string.share_time), String.valueOf(linkSetInfo.getLimittimes())));
                } else {
                    linkSetInfo.setIsLimittimes(false);
                    linkSetInfo.setLimittimes(-1);
                    ll_share_set_open_time.setVisibility(View.GONE);
                }
                break;
            case R.id.cb_share_watermark_user:
                tv_share_set_save.setEnabled(true);
                linkSetInfo.setOpen_watermark_user(cb_share_watermark_user.isChecked());
                break;
            case R.id.cb_share_watermark_time:
                tv_share_set_save.setEnabled(true);
                linkSetInfo.setOpen_watermark_time(cb_share_watermark_time.isChecked());
                break;
            case R.id.cb_share_watermark_text:
                tv_share_set_save.setEnabled(true);
                if (cb_share_watermark_text.isChecked()) {
                    linkSetInfo.setOpen_watermark_text(true);
                    rl_share_watermark_set.setVisibility(View.VISIBLE);
                    // Scrolling is posted so it runs after the newly visible row has been laid
                    // out. An immediate fullScroll would stop short of that row.
                    sv_share_set.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_share_set.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    linkSetInfo.setOpen_watermark_text(false);
                    rl_share_watermark_set.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_share_set_open_time:
                // The count picker gets the template so it can work within its limit, and it
                // writes the result into the count label.
                linkSettingPicker.showAccessTimesDialog(externalLinkInfo,tv_share_set_open_time);
                break;
            case R.id.rl_share_watermark_set:
                // The current text is handed to the editor. Its answer comes back through
                // onActivityResult, matched there by result code.
                Intent intent = new Intent(this, SetWaterMarkInfoActivity.class);
                intent.putExtra("waterMarkTextInfo",linkSetInfo.getWatermark_text_info());
                startActivityForResult(intent, ActivityCode.CODE_SETWATERMARK_TEXT);
                break;
            case R.id.ll_access_permission:
                // Does nothing when any of the three intent objects is missing, because the dialog
                // needs the template, the link and the document size.
                if (externalLinkInfo != null&& linkInfo != null && docItem!= null) {
                    linkSettingPicker.showPermissionDialog(externalLinkInfo,linkInfo,tv_access_permission,docItem.size);
                }
                break;
            case R.id.ll_expiration_date:
                // Same guard as the permission row before opening the expiry picker.
                if (externalLinkInfo != null && linkInfo != null && docItem != null) {
                    linkSettingPicker.showTimeLimitDialog(externalLinkInfo,linkInfo,tv_expiration_date);
                }
                break;
            case R.id.tv_share_set_save:
                saveLinkSettings();
                break;
            case R.id.tv_share_set_cancel:
                // Cancel goes through onBackPressed, so the caller still receives a result with
                // the current linkInfo.
                onBackPressed();
                break;
        }
    }
    /**
     * Runs only when a launch intent is present, and the order matters. linkInfo must be read
     * before the checkboxes use it. linkSetInfo must be filled before the presenter receives it.
     * The loading dialog must exist before any save.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // Splits the stored version into a digit string and a major number. For example,
            // "6.0.1-20" splits on the dash into "6.0.1" and "20", then on dots into 6, 0 and 1.
            // That gives serverMajorVersion 6 and serverVersionDigits "60120". An empty stored
            // string leaves both fields at their defaults.
            serverVersionDigits=SharedPreference.getServerVersion();
            if(serverVersionDigits.length()>0){
                String[] serverVersion=serverVersionDigits.split("-");
                String[] version=serverVersion[0].split("\\.");
                serverVersionDigits="";
                if(version[0]!=null && version[0].length()>0){
                    serverMajorVersion= Integer.parseInt(version[0]);
                }
                for(int i=0;i<version.length;i++){
                    serverVersionDigits+=version[i];
                }
                for (int i=1;i<serverVersion.length;i++){
                    serverVersionDigits+=serverVersion[i];
                }
            }
            // These keys match the ones onBackPressed writes back for the template and the link.
            externalLinkInfo = (ExternalLinkInfo) intent.getSerializableExtra("externalLinkInfo");
            linkInfo = (LinkInfo) intent.getSerializableExtra("linkInfo");
            docItem = (ANObjectItem) intent.getSerializableExtra("info");

            //客户端的水印限制标签
            watermarkEnabled = SharedPreference.getOutlinkWaterMark(false);
            //反显初始的水印选择
            cb_share_watermark_user.setChecked(linkInfo.isOpen_watermark_user());
            cb_share_watermark_time.setChecked(linkInfo.isOpen_watermark_time());
            cb_share_watermark_text.setChecked(linkInfo.isOpen_watermark_text());
            tv_title.setText(R.string.share_activity_title_6);
            // Save stays off until something changes. The checkbox handlers, the watermark editor
            // result and the presenter (which receives this button) can turn it on.
            tv_share_set_save.setEnabled(false);
            //init linkSetInfo
            linkSetInfo = new LinkSetInfo();
            initLinkSetInfo();

            linkSettingPicker = new ShareSetPresenter(ShareSetActivity.this, activityContext, linkSetInfo, tv_share_set_save);
            loadingDialog6 = new LoadingDialog(activityContext);
            cb_share_open_link.setChecked(linkInfo.getIsOpen());
            // Draws the initial form from the loaded link's open state. linkSetInfo is already
            // filled at this point.
            refreshShareSettings(linkInfo.getIsOpen());
        }
    }

    /**
     * Keeps the soft keyboard hidden when the screen opens and inflates the layout without a
     * parent.
     */
    @Override
    public View createContentView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return View.inflate(activityContext, R.layout.activity_share_set, null);
    }
    /**
     * Sets the message on the dialog created in initView. saveLinkSettings calls this just before
     * showing the dialog.
     */
    @Override
    public void updateLoadingText(String text) {
        loadingDialog6.setMessage(text);
    }

    /**
     * The null check covers a screen started without an intent, where initView never creates the
     * dialog.
     */
    @Override
    public void openLoadingDialog() {
        if (loadingDialog6 != null) {
            loadingDialog6.show();
        }
    }

    /**
     * Mirrors linkSetInfo into the form for the given open state. An existing link shows its saved
     * values. A new link shows template defaults only on a newer server, with permissions narrowed
     * for documents whose size is above -1. The method ends by showing or hiding the setting rows,
     * except on its single early return.
     */
    public void refreshShareSettings(boolean isOpen) {
        if(isOpen && linkSetInfo != null && linkInfo.getLink() != null){
            // Perm codes map to labels: 7 is preview, download and upload; 4 is upload; 3 is the
            // default label; 1 is preview only; 5 is preview and upload. Any other code leaves the
            // label as it was.
            switch (linkSetInfo.getPerm()) {
                case 7:
                    tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_preview_download_upload));
                    break;
                case 4:
                    tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_upload));
                    break;
                case 3:
                    tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_default));
                    break;
                case 1:
                    tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_only_preview));
                    break;
                case 5:
                    tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_preview_upload));
                    break;
                default:
                    break;
            }
            tv_expiration_date.setText(TimeUtil.getStandardTime(new Date(linkSetInfo.getEndtime())));
            if (linkSetInfo.isOpen()) {
                cb_share_visit_password.setChecked(true);
                ll_share_show_password.setVisibility(View.VISIBLE);
                tv_share_show_password.setTextSize(15);
                // Existing passwords are shown in plain text at a smaller size. An empty one falls
                // back to the same dotted placeholder as a new password.
                tv_share_show_password.setText(linkInfo.getPassword());
                if ("".equals(linkInfo.getPassword())) {
                    tv_share_show_password.setTextSize(40);
                    tv_share_show_password.setText("\u00B7\u00B7\u00B7\u00B7");
                }
            } else {
                cb_share_visit_password.setChecked(false);
                ll_share_show_password.setVisibility(View.GONE);
            }
            if (linkSetInfo.isLimittimes()) {
                cb_share_limit_link_time.setChecked(true);
                ll_share_set_open_time.setVisibility(View.VISIBLE);
                tv_share_set_open_time.setText(String.format(ValuesUtil.getString(R.string.share_time), String.valueOf(linkSetInfo.getLimittimes())));
            } else {
                cb_share_limit_link_time.setChecked(false);
                ll_share_set_open_time.setVisibility(View.GONE);
            }
            // A checked option is locked when the template enforces it, so a required password or
            // access limit cannot be switched off here. Unchecked options stay enabled.
            if (cb_share_visit_password.isChecked()) {
                cb_share_visit_password.setEnabled(!externalLinkInfo.isAccesspassword());
            }
            if (cb_share_limit_link_time.isChecked()) {
                cb_share_limit_link_time.setEnabled(!externalLinkInfo.isLimitaccesstimes());
            }
            //反显水印设置
            if (watermarkEnabled) {
                // Copies linkInfo's watermark choices into both the checkboxes and linkSetInfo.
                // Each redraw, such as toggling the link checkbox, therefore drops unsaved
                // watermark edits.
                cb_share_watermark_user.setChecked(linkInfo.isOpen_watermark_user());
                linkSetInfo.setOpen_watermark_user(linkInfo.isOpen_watermark_user());
                cb_share_watermark_time.setChecked(linkInfo.isOpen_watermark_time());
                linkSetInfo.setOpen_watermark_time(linkInfo.isOpen_watermark_time());
                cb_share_watermark_text.setChecked(linkInfo.isOpen_watermark_text());
                linkSetInfo.setOpen_watermark_text(linkInfo.isOpen_watermark_text());
                linkSetInfo.setWatermark_text_info(linkInfo.getWatermark_text_info());
            }
        }
        // New-link branch. It only draws defaults when the server is newer than the fixed version
        // threshold or reports a major version above 5; otherwise the else branch hides the rows.
        if (isOpen && linkSetInfo != null && linkInfo.getLink() == null) {
            // 服务器版本较新时反显默认的外链设置
            if ((serverVersionDigits.length() > 0 && Long.parseLong(serverVersionDigits) > 5013201705175871L) || serverMajorVersion > 5 ) {

                // linkInfo takes the template's default perm. The switch reads linkSetInfo's perm,
                // which initLinkSetInfo already set from the same default.
                linkInfo.setPerm(externalLinkInfo.getDefaultperm());
                switch (linkSetInfo.getPerm()) {
                    case 7:
                        // For a document with size above -1, 7 becomes 3 and 5 becomes 1, so the
                        // label no longer names upload. For example, a default of 7 on such a
                        // document shows the default label and sends perm 3.
                        if (docItem.size>-1) {
                            tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_default));
                            linkSetInfo.setPerm(3);
                        } else {
                            tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_preview_download_upload));
                        }
                        break;
                    case 4:
                        if (docItem.size>-1) {
                            // Default 4 on such a document leaves nothing usable. If the template
                            // also allows only 4, the link is switched off with a toast, and the
                            // return skips the final setViewsVisibility call, leaving the rows
                            // hidden. Otherwise perm becomes 0 with an empty label, and createLink
                            // rejects that until the user picks a permission.
                            if (externalLinkInfo.getAllowperm() == 4) {
                                ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                                cb_share_open_link.setChecked(false);
                                tv_share_set_save.setEnabled(false);
                                setViewsVisibility(false);
                                return;
                            }
                            tv_access_permission.setText("");
                            linkSetInfo.setPerm(0);
                        } else {
                            tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_upload));
                        }
                        break;
                    case 3:
                        tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_default));
                        break;
                    case 1:
                        tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_only_preview));
                        break;
                    case 5:
                        if (docItem.size>-1) {
                            tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_preview));
                            linkSetInfo.setPerm(1);
                        } else {
                            tv_access_permission.setText(ValuesUtil.getString(R.string.share_access_permission_preview_upload));
                        }
                        break;
                    default:
                        break;
                }
                tv_expiration_date.setText(TimeUtil.getStandardTime(new Date(linkSetInfo.getEndtime())));
                if (linkSetInfo.isOpen()) {
                    cb_share_visit_password.setChecked(true);
                    ll_share_show_password.setVisibility(View.VISIBLE);
                    // A new link has no password text yet, so the placeholder is shown whenever
                    // the template turns the password on.
                    tv_share_show_password.setTextSize(40);
                    tv_share_show_password.setText("\u00B7\u00B7\u00B7\u00B7");
                } else {
                    cb_share_visit_password.setChecked(false);
                    ll_share_show_password.setVisibility(View.GONE);
                }
                if (linkSetInfo.isLimittimes()) {
                    cb_share_limit_link_time.setChecked(true);
                    ll_share_set_open_time.setVisibility(View.VISIBLE);
                    tv_share_set_open_time.setText(String.format(ValuesUtil.getString(R.string.share_time), String.valueOf(linkSetInfo.getLimittimes())));
                } else {
                    cb_share_limit_link_time.setChecked(false);
                    ll_share_set_open_time.setVisibility(View.GONE);
                }
                if (cb_share_visit_password.isChecked()) {
                    cb_share_visit_password.setEnabled(!externalLinkInfo.isAccesspassword());
                }
                if (cb_share_limit_link_time.isChecked()) {
                    cb_share_limit_link_time.setEnabled(!externalLinkInfo.isLimitaccesstimes());
                }
            } else {
                setViewsVisibility(false);
            }
        }
        // Runs on every path except the early return in the perm 4 case.
        setViewsVisibility(isOpen);
    }
    /**
     * 点击确认创建或设置外链
     *
     * @param linkType open, set
     */
    public void createLink(final String linkType) {


        // Sends linkSetInfo for docItem as "open" to create a link or "set" to update one. Perm 0
        // means no permission was chosen, so the method stops before any request and hides the
        // loading dialog that saveLinkSettings opened.
        final String linkTypeRequest = linkType;
        if (linkSetInfo.getPerm() == 0) {

            cancelLoadingDialog();
            ToastUtils.showMessage(R.string.share_least_select_one_access_permission);
            return;
        }

        // The callback dismisses the loading dialog on every path except the retry for an existing
        // link, which keeps it up.
        LinkManager.sendLinkRequest(linkType, docItem.docid, linkSetInfo, new ConvertCallBack<LinkInfo>() {
            @Override
            public void onSuccess(@NonNull LinkInfo res) {
                cancelLoadingDialog();
                // Result 1 shows a prompt dialog whose confirm button disables save and leaves.
                // linkInfo is not replaced in this branch, so the caller receives the link info it
                // passed in.
                if (res.getResult() == 1) {
                    // This old-server toast only follows an "open" request made while the
                    // permission row is visible. It requires the version digits to be empty, or to
                    // be at most the threshold with a major version of at most 5. That is the
                    // inverse of the newer-server test in refreshShareSettings.
                    if (((serverVersionDigits.length() == 0) || (serverVersionDigits.length() > 0 && Long.parseLong(serverVersionDigits) <= 5013201705175871L && serverMajorVersion <=5))
                            && "open".equals(linkTypeRequest) && ll_access_permission.getVisibility() == View.VISIBLE) {
                        ToastUtils.showMessage(R.string.share_is_checking_default_set_6);
                    }
                    NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, 0, null);
                    builder.setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                            .setMessage(ValuesUtil.getString(R.string.share_checking_please_login_web_look));
                    builder.setSingleButton(ValuesUtil.getString(R.string.dialog_button_sure), (dialog, which) -> {
                        tv_share_set_save.setEnabled(false);
                        onBackPressed();
                        dialog.dismiss();
                    });
                    builder.setCanceledOnTouchOutside(true);
                    NormalDialog dialog = builder.create();
                    dialog.show();
                } else {
                    if (((serverVersionDigits.length() == 0) ||
                            (serverVersionDigits.length() > 0
                                    && Long.parseLong(serverVersionDigits) <= 5013201705175871L
                                    && serverMajorVersion <= 5))
                            && "open".equals(linkTypeRequest) && ll_access_permission.getVisibility() == View.VISIBLE) {
                        ToastUtils.showMessage(R.string.share_is_open_default_set_6);
                    }
                    // The returned link replaces linkInfo, so onBackPressed hands the new state to
                    // the caller.
                    linkInfo = res;
                    onBackPressed();
                }
            }


            @Override
            public void onError(@NonNull ApiException e) {
                // An existing link sends the same settings again as an update. The loading dialog
                // stays shown while the retry runs.
                if (e.errorCode == ErrorCodeConstants.SHSRE_LINK_EXISTSED_ERROR) {
                    createLink("set");  //再次创建不受权限控制的外链
                } else {
                    cancelLoadingDialog();
                    Integer errCode = e.errorCode;
                    if (errCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {
                        ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                    } else if (errCode == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {
                        ToastUtils.showMessage(R.string.share_no_share_permission_6);
                    } else if (errCode == ErrorCodeConstants.NO_OPEN_USER_SHARE_NO_PERM) {
                        ToastUtils.showMessage(R.string.share_no_set_user_doc_permission);
                    } else if (errCode == ErrorCodeConstants.NO_OPEN_GROUP_SHARE_NO_PERM) {
                        ToastUtils.showMessage(R.string.share_no_set_group_doc_permission);
                    } else if (errCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                        ToastUtils.showMessage(R.string.the_user_has_been_frozen);
                    } else if (errCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                        ToastUtils.showMessage(R.string.the_folder_create_has_been_frozen);
                    } else if (errCode == ErrorCodeConstants.SHARE_LINK_OVER_SET_PERMISSION) {
                        // Builds the label from the template's allowed permission, narrowed for
                        // documents with size above -1 the same way refreshShareSettings narrows
                        // defaults. Allowed 4 on such a document gets its own toast and returns
                        // without the formatted message.
                        String message = ValuesUtil.getString(R.string.share_access_permission_default);
                        switch (externalLinkInfo.getAllowperm()) {
                            case 7:
                                message = docItem.size > -1 ? ValuesUtil.getString(R.string.share_access_permission_default) : ValuesUtil.getString(R.string.share_access_permission_preview_download_upload);
                                break;
                            case 4:
                                if (docItem.size > -1) {
                                    ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                                    return;
                                }
                                message = ValuesUtil.getString(R.string.share_access_permission_upload);
                                break;
                            case 3:
                                message = ValuesUtil.getString(R.string.share_access_permission_default);
                                break;
                            case 1:
                                message = ValuesUtil.getString(R.string.share_access_permission_only_preview);
                                break;
                            case 5:
                                message = docItem.size > -1 ? ValuesUtil.getString(R.string.share_access_permission_preview) : ValuesUtil.getString(R.string.share_access_permission_preview_upload);
                                break;
                            default:
                                break;
                        }
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_can_access_permission), message));
                    } else if (errCode == ErrorCodeConstants.SHARE_LINK_OVER_SET_LIMIT_DATE) {
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.share_admin_limit_date_not_over_some_day_6), externalLinkInfo.getAllowexpiredays()));
                    } else if (errCode == ErrorCodeConstants.SHARE_LINK_OVER_SET_LIMIT_TIME) {
                        // When the access limit is checked, the toast names the allowed count.
                        // Otherwise it says the limit cannot be turned off.
                        ToastUtils.showMessage(cb_share_limit_link_time.isChecked() ? String.format(ValuesUtil.getString(R.string.share_admin_limit_date_not_over_some_time_6), externalLinkInfo.getAllowaccesstimes()) : ValuesUtil.getString(R.string.share_admin_limit_date_not_close_6));
                    } else if (errCode == ErrorCodeConstants.SHARE_LINK_PASSWORD_NO_SET) {
                        ToastUtils.showMessage(R.string.share_admin_limit_use_passward);
                    } else if (errCode == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN || errCode == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN) {
                        // The two admin-contact codes share one dialog and differ only in the
                        // message picked from the error code.
                        String message = ValuesUtil.getString(R.string.share_no_checker_please_contact_admin);
                        message = e.errorCode == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN ? ValuesUtil.getString(R.string.share_no_checker_please_contact_admin) : message;
                        message = e.errorCode == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN ? ValuesUtil.getString(R.string.share_checker_no_secrets_please_contact_admin) : message;
                        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, 0, null);
                        builder.setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                                .setMessage(message);
                        builder.setSingleButton(ValuesUtil.getString(R.string.dialog_button_sure), (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.setCanceledOnTouchOutside(true);
                        NormalDialog dialog = builder.create();
                        dialog.show();
                    } else if (errCode == ErrorCodeConstants.SHARE_LINK_NOT_SET_UPLOAD_PERMISSION) {
                        ToastUtils.showMessage(R.string.share_no_share_can_set_permission);
                    } else if (errCode == ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_PASS_ERROR) {
                        ToastUtils.showMessage(R.string.share_limit_time_pass_time);
                    } else if (errCode == ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_BELOW_ERROR) {
                        ToastUtils.showMessage(R.string.share_limit_time_error_time);
                    } else if (errCode == ErrorCodeConstants.FILE_IS_PENDING_REVIEW) {
                        // The dialog names the document as a folder or a file. Confirm sets a
                        // dedicated result code and finishes directly, bypassing onBackPressed, so
                        // no link info is returned.
                        String message;
                        if (docItem.mIsDirectory) {
                            message = String.format(ValuesUtil.getString(R.string.share_folder_is_pending_review_error), docItem.docname);
                        } else {
                            message = String.format(ValuesUtil.getString(R.string.share_file_is_pending_review_error), docItem.docname);
                        }
                        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, 0, null);
                        builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt)).setMessage(message);
                        builder.setSingleButton(activityContext.getResources().getString(R.string.dialog_button_sure), (dialog, which) -> {
                            dialog.dismiss();
                            Intent intent = new Intent(ShareSetActivity.this, com.lanmeto.anyshare.share.ui.ShareActivity.class);
                            setResult(ActivityCode.CODE_SHARELINK_PENDING_REVIEW_ERROR, intent);
                            finish();
                        });
                        builder.setCanceledOnTouchOutside(true);
                        NormalDialog dialog = builder.create();
                        dialog.show();
                    } else if (e != null) {
                        ToastUtils.showMessage(e.errorMsg);
                    } else {
                        ToastUtils.showMessage(R.string.login_config_server_timeout);
                    }
                }
            }
        });
    }

    /**
     * 保存外链设置
     **/
    public void saveLinkSettings() {
        // Saving stops early when the watermark flag is on and the text watermark is checked with
        // empty text. Otherwise it shows the loading dialog and chains three requests: server
        // time, then the template reload, then a create or a close chosen by the open-link
        // checkbox.
        if (watermarkEnabled && linkSetInfo.isOpen_watermark_text() && linkSetInfo.getWatermark_text_info().equals("")) {
            ToastUtils.showMessage(R.string.share_cannot_be_empty);
            return;
        }
        updateLoadingText(getString(R.string.share_is_saveing));
        openLoadingDialog();


        //判断失效时间是否小于服务器时间
        fetchServerTime(new ConvertCallBack<String>() {
            @Override
            public void onSuccess(@NonNull String serverTimeStr) {
                // A time that fails to parse leaves 0, so the check below passes for any
                // non-negative end time.
                long serverTime = 0;
                try {
                    serverTime = Long.parseLong(serverTimeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The end time is scaled by 1000, reversing the division initLinkSetInfo applies
                // to existing links. For example, an end time of 1,700,000 is compared as
                // 1,700,000,000.
                if (linkSetInfo.getEndtime() * 1000 < serverTime) {
                    cancelLoadingDialog();
                    ToastUtils.showMessage(R.string.share_time_earlier_than_server);
                } else {

                    // The template is reloaded before every create or close, so createLink's error
                    // messages quote current limits.
                    HttpHelper.defaultBuilder().port(SharedPreference.getEacp())
                            .build().postObject(new PermGetExternalLinkTemplate(),
                            new HttpHelper.ResultCallback<ExternalLinkInfo>() {
                                @Override
                                public void onResult(@NonNull Resource<ExternalLinkInfo> resource) {
                                    Resource.Status status = resource.status;
                                    if(status == Resource.Status.SUCCESS) {
                                        externalLinkInfo = resource.data;
                                        // The open-link checkbox decides the action: checked
                                        // creates or updates through "open", unchecked closes the
                                        // link.
                                        if (cb_share_open_link.isChecked()) {
                                            createLink("open");
                                        } else {
                                            cancelLink();
                                        }
                                    }else if(status == Resource.Status.ERROR){
                                        // 获取外链模板返回400003时，使用默认的外链设置
                                        if (resource.exception != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == (resource.exception.errorCode)) {
                                            // When the template request is unsupported, the loaded
                                            // template is overwritten with defaults and the save
                                            // continues as on success. The defaults are: no
                                            // required password or access limit, 10 accesses, no
                                            // enforced expiry, 30 days, allowed perm 7 and default
                                            // perm 3.
                                            externalLinkInfo.setAccesspassword(false);
                                            externalLinkInfo.setLimitaccesstimes(false);
                                            externalLinkInfo.setAllowaccesstimes(10);
                                            externalLinkInfo.setLimitexpiredays(false);
                                            externalLinkInfo.setAllowexpiredays(30);
                                            externalLinkInfo.setAllowperm(7);
                                            externalLinkInfo.setDefaultperm(3);
                                            if (cb_share_open_link.isChecked()) {
                                                createLink("open");
                                            } else {
                                                cancelLink();
                                            }
                                        } else if (resource.exception != null && resource.exception.errorCode == -1001) {//网络连接失败
                                            // Codes -1001 and -10000 get fixed network-failure and
                                            // server-timeout messages. Anything else shows the
                                            // server text, or the timeout text when no exception
                                            // is attached.
                                            cancelLoadingDialog();
                                            ToastUtils.showMessage(R.string.network_connect_failure);

                                        } else if (resource.exception != null && resource.exception.errorCode == -10000) {
                                            cancelLoadingDialog();
                                            ToastUtils.showMessage(R.string.login_config_server_timeout);
                                        } else {
                                            cancelLoadingDialog();
                                            ToastUtils.showMessage(resource.exception != null ? resource.exception.errorMsg : ValuesUtil.getString(R.string.login_config_server_timeout));
                                        }
                                    }
                                }
                            });

                }
            }

            @Override
            public void onError(@NonNull ApiException e) {
                cancelLoadingDialog();
                ToastUtils.showMessage(e.errorMsg);
            }
        });
    }
    /*****
     * 取消外链
     *******/
    public void cancelLink() {
        // Closes the link for docItem on the Efast port. Success and "link does not exist" both
        // count as closed: linkInfo becomes a fresh LinkInfo marked not open, and the activity
        // leaves with it. The frozen-user and frozen-folder errors do the same after their toast,
        // while a missing object only shows a toast and stays.
        LinkCloseBean bean = new LinkCloseBean(docItem.docid);
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast())
                .build().postObject(bean,
                new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        Resource.Status status = resource.status;
                        if(status == Resource.Status.SUCCESS) {
                            cancelLoadingDialog();
                            // With a null linkInfo the loading dialog is still dismissed, but the
                            // screen stays open.
                            if (linkInfo != null) {
                                LinkInfo temp = new LinkInfo();
                                temp.setIsOpen(false);
                                linkInfo = temp;
                                onBackPressed();
                            }
                        }else if(status == Resource.Status.ERROR) {
                            cancelLoadingDialog();
                            if (resource.exception != null && resource.exception.errorCode == ErrorCodeConstants.SHSRE_LINK_NOT_EXISTS_ERROR) {
                                if (linkInfo != null) {
                                    LinkInfo temp = new LinkInfo();
                                    temp.setIsOpen(false);
                                    linkInfo = temp;
                                    onBackPressed();
                                }
                            } else if ((resource.exception != null && resource.exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS)) {
                                ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                            } else if (resource.exception != null && resource.exception.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                                ToastUtils.showMessage(R.string.the_user_has_been_frozen);
                                if (linkInfo != null) {
                                    LinkInfo temp = new LinkInfo();
                                    temp.setIsOpen(false);
                                    linkInfo = temp;
                                    onBackPressed();
                                }
                            } else if (resource.exception != null && resource.exception.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                                ToastUtils.showMessage(R.string.the_folder_create_has_been_frozen);
                                if (linkInfo != null) {
                                    LinkInfo temp = new LinkInfo();
                                    temp.setIsOpen(false);
                                    linkInfo = temp;
                                    onBackPressed();
                                }
                            } else if (NetWorkCheckUtils.checkBeforeSendReq()) {
                                ToastUtils.showMessage(resource.exception.errorMsg);
                            }
                        }
                    }
                });
    }


    /**
     * Matches the watermark editor by result code rather than request code. The new text goes into
     * linkSetInfo, and save is enabled only when it differs from linkInfo's text. An edit reverted
     * to the original leaves the save button as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ActivityCode.CODE_SETWATERMARK_TEXT && data != null) {
            linkSetInfo.setWatermark_text_info(data.getStringExtra("waterMarkTextInfo"));
            if (!linkInfo.getWatermark_text_info().equals(linkSetInfo.getWatermark_text_info())) {
                tv_share_set_save.setEnabled(true);
            }
        }
    }

    /**
     * Shared exit for back, cancel, a successful create or close, and the result-1 confirm. The
     * result carries the template and the current linkInfo under the keys initView reads.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra("externalLinkInfo", externalLinkInfo);
        intent.putExtra("linkInfo", linkInfo);
        setResult(ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY, intent);
        finish();
    }

    /**
     * Showing reveals the main rows and, with the watermark flag, the watermark rows, plus the
     * editor row only while the text watermark is checked. The password and count detail rows are
     * left to the callers. Hiding covers every row, including the detail and watermark rows,
     * whatever the flag.
     */
    public void setViewsVisibility(boolean isOpen) {
        if (isOpen) {

            ll_access_permission.setVisibility(View.VISIBLE);
            ll_expiration_date.setVisibility(View.VISIBLE);
            rl_share_visit_password.setVisibility(View.VISIBLE);
            rl_share_limit_link_time.setVisibility(View.VISIBLE);
            if (watermarkEnabled) {
                rl_share_watermark_user.setVisibility(View.VISIBLE);
                rl_share_watermark_time.setVisibility(View.VISIBLE);
                rl_share_watermark_text.setVisibility(View.VISIBLE);
                if (cb_share_watermark_text.isChecked()) {
                    rl_share_watermark_set.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ll_access_permission.setVisibility(View.GONE);
            ll_expiration_date.setVisibility(View.GONE);
            rl_share_visit_password.setVisibility(View.GONE);
            ll_share_show_password.setVisibility(View.GONE);
            rl_share_limit_link_time.setVisibility(View.GONE);
            ll_share_set_open_time.setVisibility(View.GONE);
            rl_share_watermark_user.setVisibility(View.GONE);
            rl_share_watermark_time.setVisibility(View.GONE);
            rl_share_watermark_text.setVisibility(View.GONE);
            rl_share_watermark_set.setVisibility(View.GONE);
        }
    }
    /**
     * Fills linkSetInfo from the existing link when linkInfo.getLink() is non-null, and from
     * template defaults otherwise. It must run before the presenter is built and before the first
     * refreshShareSettings.
     */
    public void initLinkSetInfo() {
        if (linkInfo.getLink() != null) {
            //init linkSetInfo
            linkSetInfo.setPerm(linkInfo.getPerm());
            // Stored divided by 1000. saveLinkSettings multiplies it back before comparing it with
            // the server time.
            linkSetInfo.setEndtime(linkInfo.getEndtime() / 1000);
            // The password is on only when linkInfo has a non-null, non-empty password. Both null
            // and "" mean no password.
            if (linkInfo.getPassword() != null && (linkInfo.getPassword() == null || !"".equals(linkInfo.getPassword()))) {
                linkSetInfo.setOpen(true);
            } else {
                linkSetInfo.setOpen(false);
            }
            // -1 and 0 both mean no limit and are normalized to -1. Any other count, such as 5,
            // stays a limit of 5.
            if (linkInfo.getLimittimes() == -1 || linkInfo.getLimittimes() == 0) {
                linkSetInfo.setIsLimittimes(false);
                linkSetInfo.setLimittimes(-1);
            } else {
                linkSetInfo.setIsLimittimes(true);
                linkSetInfo.setLimittimes(linkInfo.getLimittimes());
            }
            linkSetInfo.setOpen_watermark_user(linkInfo.isOpen_watermark_user());
            linkSetInfo.setOpen_watermark_time(linkInfo.isOpen_watermark_time());
            linkSetInfo.setOpen_watermark_text(linkInfo.isOpen_watermark_text());
            linkSetInfo.setWatermark_text_info(linkInfo.getWatermark_text_info());
        } else {
            linkSetInfo.setPerm(externalLinkInfo.getDefaultperm());

            /*********
             * 生成默认有效期
             *************/
            long end = Calendar.getInstance().getTimeInMillis() + Long.valueOf(externalLinkInfo.getAllowexpiredays() - 1) * 24 * 3600 * 1000;
            // The default end is allowexpiredays - 1 days ahead; for 30 days that is now + 29 ×
            // 86,400,000 ms. Long.valueOf makes the product a long; as an int, 2,505,600,000 ms
            // would exceed Integer.MAX_VALUE of 2,147,483,647.
            long time = TimeUtil.getLinkDefaultTime(end);
            // An enforced expiry above 30 days is capped at 29 days ahead, the same as a 30-day
            // allowance; for example, 90 also gives 29 days. An unenforced allowance keeps its
            // full length.
            if (externalLinkInfo.isLimitexpiredays()) {
                if (externalLinkInfo.getAllowexpiredays() > 30) {
                    end = Calendar.getInstance().getTimeInMillis() + Long.valueOf(29) * 24 * 3600 * 1000;
                    time = TimeUtil.getLinkDefaultTime(end);
                }
            }
            linkSetInfo.setEndtime(time);
            // A password required by the template starts switched on. refreshShareSettings then
            // locks its checkbox.
            if (externalLinkInfo.isAccesspassword()) {
                linkSetInfo.setOpen(true);
            } else {
                linkSetInfo.setOpen(false);
            }
            linkSetInfo.setIsLimittimes(externalLinkInfo.isLimitaccesstimes());
            if (linkSetInfo.isLimittimes()) {
                linkSetInfo.setLimittimes(externalLinkInfo.getAllowaccesstimes());
            } else {
                linkSetInfo.setLimittimes(-1);
            }
            // A new link starts with all watermarks off and empty text. Turning on the text
            // watermark without editing it therefore trips the empty-text check in
            // saveLinkSettings.
            linkSetInfo.setOpen_watermark_user(false);
            linkSetInfo.setOpen_watermark_time(false);
            linkSetInfo.setOpen_watermark_text(false);
            linkSetInfo.setWatermark_text_info("");
        }
    }

    /**
     * 隐藏Loading
     */
    @Override
    public void cancelLoadingDialog() {
        // Called from the ending paths of the save chain. The null check covers a screen without a
        // launch intent, where the dialog is never created.
        if (loadingDialog6 != null) {
            loadingDialog6.cancel();
        }
    }
    /**
     * Posts AuthServerTimeBean on the Eacp port. On success it parses the body as JSON, reads the
     * long "time" field and passes it on as a decimal string. A malformed body becomes onError
     * through ApiException.handleException, and an ERROR status forwards the server exception.
     */
    private void fetchServerTime(@NonNull final ConvertCallBack<String> callback) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp())
                .build().postObject(new AuthServerTimeBean(),
                new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        Resource.Status status = resource.status;
                        if(status == Resource.Status.SUCCESS){
                            String time="";
                            try {
                                JSONObject jsonObj = new JSONObject(resource.data);
                                time = String.valueOf(jsonObj.getLong("time"));
                                callback.onSuccess(time);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                        }else if(status == Resource.Status.ERROR) {
                            callback.onError(resource.exception);
                        }
                    }
                });
    }
}
