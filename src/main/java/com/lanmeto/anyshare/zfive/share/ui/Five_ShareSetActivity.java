/*
 * Shows and edits the external-link sharing settings of one document and sends them to the server.
 * initView reads the current link, the admin's link template and the item from the launching
 * Intent, reduces the server version to a digit string, and fills linkSetInfo, the single object
 * that holds the pending edits and is shared with ShareSetPresenter. Clicks change linkSetInfo and
 * the rows; saving first checks the chosen end time against the server clock, fetches the template
 * again, then either creates or updates the link or closes it. Each finished save or close ends in
 * onBackPressed, which hands the template and the current link back to the caller as the activity
 * result.
 */
package com.lanmeto.anyshare.zfive.share.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ShareSetPresenter;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.LoadingDialog;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.share.bean.Five_LinkSetInfo;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.FileShareClient;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.DateUtils;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Screen for one shared item. The six setting rows bound below are shown only while the open-link
 * checkbox is checked. The network clients, the loading dialog and the setting objects are created
 * only in initView, and only when the launching Intent is present.
 */
public class Five_ShareSetActivity extends BaseActivity {
    private static final String TAG = "Five_ShareSetActivity";
    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;
    @BindView(R.id.tv_share_set_cancel)
    public Five_ASTextView tv_share_set_cancel;
    @BindView(R.id.tv_share_set_save)
    public Five_ASTextView tv_share_set_save;
    /**
     * Master switch: checked means save creates or updates the link, unchecked means save closes
     * it.
     */
    @BindView(R.id.cb_share_open_link)
    public CheckBox cb_share_open_link;
    @BindView(R.id.ll_access_permission)
    public LinearLayout ll_access_permission;
    @BindView(R.id.tv_access_permission)
    public Five_ASTextView tv_access_permission;
    @BindView(R.id.ll_expiration_date)
    public LinearLayout ll_expiration_date;
    @BindView(R.id.tv_expiration_date)
    public Five_ASTextView tv_expiration_date;
    /**
     * Password switch row; its checkbox is locked when the template forces a password.
     */
    @BindView(R.id.rl_share_visit_password)
    public RelativeLayout rl_share_visit_password;
    @BindView(R.id.cb_share_visit_password)
    public CheckBox cb_share_visit_password;
    @BindView(R.id.ll_share_show_password)
    public LinearLayout ll_share_show_password;
    @BindView(R.id.tv_share_show_password)
    public Five_ASTextView tv_share_show_password;
    /**
     * Access-count limit row; its checkbox is locked when the template forces a limit.
     */
    @BindView(R.id.rl_share_limit_link_time)
    public RelativeLayout rl_share_limit_link_time;
    @BindView(R.id.cb_share_limit_link_time)
    public CheckBox cb_share_limit_link_time;
    @BindView(R.id.ll_share_set_open_time)
    public LinearLayout ll_share_set_open_time;
    @BindView(R.id.tv_share_set_open_time)
    public Five_ASTextView tv_share_set_open_time;
    /**
     * Client for the link template, create/set and close calls.
     */
    private FileShareClient linkApi;
    /**
     * Used here only to read the server clock before a save.
     */
    private FileApiClient2 linkCheckApi;
    /**
     * Admin template for links. It starts from the Intent and is replaced by a fresh copy on every
     * save; its flags give new-link defaults, lock checkboxes and fill error messages.
     */
    private Five_ExternalLinkInfo externalLinkInfo;
    /**
     * Current link as the server last reported it. A null getLink() means no link exists yet, and
     * whatever is held here is what onBackPressed returns.
     */
    private Five_LinkInfo linkInfo;
    private Five_ANObjectItem fileItem;
    private LoadingDialog loadingDialog;
    /**
     * Pending settings edited on this screen and sent by createLink; the same instance is passed
     * to ShareSetPresenter.
     */
    private Five_LinkSetInfo linkSetInfo;
    /**
     * Server version reduced to digits by initView, or empty. It is compared as a long against a
     * fixed threshold to pick between two behaviours for new links and save hints.
     */
    String versionNumber;
    private ShareSetPresenter shareOperator;

    @Override
    public View createContentView() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return View.inflate(activityContext, R.layout.zfive_activity_share_set, null);
    }

    @Override
    public void initView() {
        Intent mintent = getIntent();
        // With no Intent nothing below runs, so the clients, dialog and setting objects stay null.
        if (mintent != null) {
            // 将服务器版本号转换为纯数字串，便于比较
            versionNumber = AppPreferences.getServerVersion(activityContext);
            // An empty version is left as "". Example: "2.3.4-56-7" splits on "-" into "2.3.4",
            // "56", "7"; the dot-separated numbers of the first part give "234", and the remaining
            // parts are appended in order, giving "234567".
            if (versionNumber.length() > 0){
                String version_split = versionNumber.split("-")[0];
                String[] version_split_name = versionNumber.split("-");
                String[] numArray = version_split.split("\\.");
                versionNumber = "";
                for(int i = 0; i < numArray.length; i++) {

                    versionNumber += numArray[i];
                }
                for (int i = 1; i < version_split_name.length; i++) {
                    versionNumber += version_split_name[i];
                }
            }

            // All three extras are cast directly; the code below needs linkInfo, and for a new
            // link also externalLinkInfo.
            externalLinkInfo = (Five_ExternalLinkInfo) mintent.getSerializableExtra("externalLinkInfo");
            linkInfo = (Five_LinkInfo) mintent.getSerializableExtra("linkInfo");
            fileItem = (Five_ANObjectItem) mintent.getSerializableExtra("info");
            tv_title.setText(R.string.share_activity_title);
            // Save stays disabled until a checkbox is clicked in onClickView.
            tv_share_set_save.setEnabled(false);
            linkSetInfo = new Five_LinkSetInfo();
            // Must run before the presenter is built, so the presenter receives already filled
            // settings.
            initLinkSetInfo();
            // The presenter gets the same linkSetInfo and the save button, so changes made in its
            // dialogs land in the object createLink sends.
            shareOperator = new ShareSetPresenter(this, activityContext, linkSetInfo, tv_share_set_save);
            // Both clients are built from the same stored user, token and domain and two ports,
            // each port falling back to its default when none is stored.
            linkApi = new FileShareClient(activityContext, AppPreferences.getUserId(activityContext), AppPreferences.getTokenId(activityContext),
                    AppPreferences.getDomain(activityContext), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,
                    activityContext), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
            linkCheckApi = new FileApiClient2(activityContext, AppPreferences.getUserId(activityContext), AppPreferences.getTokenId(activityContext),
                    AppPreferences.getDomain(activityContext), AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT,
                    activityContext), AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
            loadingDialog = new LoadingDialog(activityContext);
            // The checkbox and the visible rows start from the link's open state.
            cb_share_open_link.setChecked(linkInfo.getIsOpen());
            refreshShareViews(linkInfo.getIsOpen());
        }
    }

    // 取消分享
    public void closeLink() {
        // Closes the link on fileItem.docid. On success the returned link replaces linkInfo and
        // the screen leaves with it, but only when linkInfo was already set.
        linkApi.closeLink(fileItem.docid, new FileShareClient.CloseLinkCallback() {
            @Override
            public void onSuccess(Five_LinkInfo data) {
                // Cancelled on every outcome because saveShareSettings showed the dialog before
                // calling here.
                cancelLoadingDialog();
                if (linkInfo != null) {
                    linkInfo = data;
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(FileInfo info) {
                cancelLoadingDialog();
                // A link the server no longer has is treated as closed: a fresh link info with
                // isOpen false is returned to the caller.
                if (null != info && ErrorCodeConstants.SHSRE_LINK_NOT_EXISTS_ERROR == info.kind) {
                    if (linkInfo != null) {
                        Five_LinkInfo newLinkInfo = new Five_LinkInfo();
                        newLinkInfo.setIsOpen(false);
                        linkInfo = newLinkInfo;
                        onBackPressed();
                    }
                } else if (null != info && ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == info.kind) {
                    // A missing file or folder only shows a message and leaves the screen open.
                    ToastUtils2.showToastSafely(activityContext, R.string.share_file_or_folder_not_exists);
                } else {
                    // For a frozen user or frozen folder the message is shown and the link is
                    // still reported closed before leaving.
                    if (null != info && info.kind == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {
                        ToastUtils2.showToastSafely(activityContext, R.string.the_user_has_been_frozen);
                        if (linkInfo != null) {
                            Five_LinkInfo newLinkInfo = new Five_LinkInfo();
                            newLinkInfo.setIsOpen(false);
                            linkInfo = newLinkInfo;
                            onBackPressed();
                        }
                    } else if (null != info && info.kind == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {
                        ToastUtils2.showToastSafely(activityContext, R.string.the_folder_create_has_been_frozen);
                        if (linkInfo != null) {
                            Five_LinkInfo newLinkInfo = new Five_LinkInfo();
                            newLinkInfo.setIsOpen(false);
                            linkInfo = newLinkInfo;
                            onBackPressed();
                        }
                    } else {
                        // Other errors show the server's text, but only while the network is up;
                        // otherwise the failure is silent.
                        if (null != info && NetworkUtils2.isNetworkAvailable(activityContext)) {
                            ToastUtils2.showToast(activityContext, info.name);
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化 分享设置 数据变量
     */
    public void initLinkSetInfo() {
        // Fills linkSetInfo from the existing link when there is one, else from the admin
        // template. The existing link's end time is divided by 1000 here, and createLink
        // multiplies it by 1000 again.
        if (linkInfo.getLink() != null) {
            linkSetInfo.setPerm(linkInfo.getPerm());
            linkSetInfo.setEndtime(linkInfo.getEndtime() / 1000);
            // The test reduces to: password non-null and not empty; only then is the password
            // switch on.
            if (linkInfo.getPassword() != null && (linkInfo.getPassword() == null || !"".equals(linkInfo.getPassword()))) {
                linkSetInfo.setOpen(true);
            } else {
                linkSetInfo.setOpen(false);
            }
            // Both -1 and 0 mean no access limit, and the limit is stored as -1 in that case, the
            // same value onClickView stores when the limit is switched off.
            if (linkInfo.getLimittimes() == -1 || linkInfo.getLimittimes() == 0) {
                linkSetInfo.setIsLimittimes(false);
                linkSetInfo.setLimittimes(-1);
            } else {
                linkSetInfo.setIsLimittimes(true);
                linkSetInfo.setLimittimes(linkInfo.getLimittimes());
            }
        } else {
            // No link yet: start from the template's default permission.
            linkSetInfo.setPerm(externalLinkInfo.getDefaultperm());
            // Casting to long before multiplying keeps the product from overflowing int, since 30
            // days is 2,592,000,000 ms, above Integer.MAX_VALUE. Example: allowexpiredays 7 gives
            // now plus 604,800,000 ms.
            long time = Calendar.getInstance().getTimeInMillis() + (long) externalLinkInfo.getAllowexpiredays()*24*60*60*1000;

            // The template's day count is used unless the template enforces a limit above 30 days,
            // in which case the end is capped at 30 days from now. Example: limit on and 90 days
            // gives now plus 30 days; limit off and 90 days gives now plus 90 days.
            if (!externalLinkInfo.isLimitexpiredays() || externalLinkInfo.getAllowexpiredays() <= 30) {
                linkSetInfo.setEndtime(time);
            } else {
                // The L on the last factor makes the product long; 30*24*60*60 alone still fits in
                // int.
                time = Calendar.getInstance().getTimeInMillis() + 30*24*60*60*1000L;
                linkSetInfo.setEndtime(time);
            }
            // A template that requires a password starts with the password switch on.
            if (externalLinkInfo.isAccesspassword()) {
                linkSetInfo.setOpen(true);
            } else {
                linkSetInfo.setOpen(false);
            }
            // The access limit follows the template, taking its allowed count when on and -1 when
            // off.
            linkSetInfo.setIsLimittimes(externalLinkInfo.isLimitaccesstimes());
            if (linkSetInfo.isLimittimes()) {
                linkSetInfo.setLimittimes(externalLinkInfo.getAllowaccesstimes());
            } else {
                linkSetInfo.setLimittimes(-1);
            }
        }
    }

    /**
     * 保存分享设置
     */
    public void saveShareSettings() {
        // Without network the click does nothing. A save runs in steps: server time, then the link
        // template, then the create or close call.
        if (NetworkUtils2.isNetworkAvailable(activityContext)) {
            linkCheckApi.getServerTime(new FileApiClient2.ServerTimeCallback() {
                @Override
                public void onSuccess(String msg) {
                    // The server time text is parsed as a long and compared with the chosen end
                    // time times 1000; an end time before it stops the save with a message and no
                    // request is sent.
                    long serverTime = Long.parseLong(msg);
                    if (linkSetInfo.getEndtime() * 1000 < serverTime) {
                        ToastUtils2.showToastSafely(activityContext, R.string.share_time_earlier_than_server);
                    } else {
                        // The loading dialog is shown only here; each later branch, or createLink
                        // and closeLink, cancels it when finished.
                        setLoadingText(getString(R.string.share_is_saveing));
                        showLoadingDialog();
                        // The template is fetched again so the rest of the save works with the
                        // admin's current rules.
                        linkApi.getExternalLinkTemplate(new FileShareClient.ExternalLinkTemplateCallback() {
                            @Override
                            public void onSuccess(Five_ExternalLinkInfo data) {
                                externalLinkInfo = data;
                                // The open-link checkbox picks between creating or updating the
                                // link and closing it.
                                if (cb_share_open_link.isChecked()) {
                                    createLink("open");
                                } else {
                                    closeLink();
                                }
                            }

                            @Override
                            public void onFailure(FileInfo info) {
                                // When the server answers URI_ERROR_OR_METHOD_NO_SUPPORT, the
                                // template is filled with fixed values (no password, no access
                                // limit, 10 times, no expiry limit, 30 days, allowed 7, default 3)
                                // and the save continues as if the call had succeeded.
                                if (null != info && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == info.kind) {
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
                                        closeLink();
                                    }
                                } else if (null != info && -1001 == info.kind) {
                                    cancelLoadingDialog();
                                    ToastUtils2.showToastSafely(activityContext, R.string.network_connect_failure);
                                } else if (null != info && -10000 == info.kind) {
                                    cancelLoadingDialog();
                                    ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                                } else {
                                    cancelLoadingDialog();
                                    ToastUtils2.showToast(activityContext, null != info ? info.name : getString(R.string.login_config_server_timeout));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(FileInfo info) {
                    // A failure to read the server time only shows its message; the loading dialog
                    // has not been shown yet at this point.
                    ToastUtils2.showToast(activityContext, info.name);
                }
            });
        }
    }

    /**
     * 设置分享区域的开启分享按钮后的 隐藏与显示
     *
     * @param show true 为显示   false 为隐藏
     */
    public void setPermissionViewsVisible(boolean show) {
        // Shows or hides all six setting rows together; refreshShareViews may then hide the
        // password and limit rows again.
        if (show) {
            ll_access_permission.setVisibility(View.VISIBLE);
            ll_expiration_date.setVisibility(View.VISIBLE);
            rl_share_visit_password.setVisibility(View.VISIBLE);
            ll_share_show_password.setVisibility(View.VISIBLE);
            rl_share_limit_link_time.setVisibility(View.VISIBLE);
            ll_share_set_open_time.setVisibility(View.VISIBLE);

        } else {
            ll_access_permission.setVisibility(View.GONE);
            ll_expiration_date.setVisibility(View.GONE);
            rl_share_visit_password.setVisibility(View.GONE);
            ll_share_show_password.setVisibility(View.GONE);
            rl_share_limit_link_time.setVisibility(View.GONE);
            ll_share_set_open_time.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新分享区域的控件 视图
     */
    public void refreshShareViews(boolean show) {
        // Rows are shown or hidden first; the two blocks below fill them only when show is true,
        // the first for an existing link and the second for a new link.
        setPermissionViewsVisible(show);
        if (show && linkSetInfo != null) {
            // For an existing link the label follows linkSetInfo.getPerm(): 3, 1, 7, 4 and 5 each
            // pick their own text, and any other value leaves the label unchanged.
            if (linkInfo.getLink() != null) {
                // 访问权限
                switch (linkSetInfo.getPerm()) {
                    case 3:
                        tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_default, activityContext));
                        break;
                    case 1:
                        tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_only_preview, activityContext));
                        break;
                    case 7:
                        tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_preview_download_upload, activityContext));
                        break;
                    case 4:
                        tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_upload, activityContext));
                        break;
                    case 5:
                        tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_preview_upload, activityContext));
                        break;
                    default:
                        break;
                }
                // 过期时间
                tv_expiration_date.setText(DateUtils.formatDate(new Date(linkSetInfo.getEndtime())));

                // 访问密码
                if (linkSetInfo.isOpen()) {
                    cb_share_visit_password.setChecked(true);
                    ll_share_show_password.setVisibility(View.VISIBLE);
                    // The stored password is shown in plain text at size 15; an empty password is
                    // replaced by four dots at size 40.
                    tv_share_show_password.setTextSize(15);
                    tv_share_show_password.setText(linkInfo.getPassword());
                    if ("".equals(linkInfo.getPassword())) {
                        tv_share_show_password.setTextSize(40);
                        tv_share_show_password.setText("\u00B7\u00B7\u00B7\u00B7");
                    }
                } else {
                    cb_share_visit_password.setChecked(false);
                    ll_share_show_password.setVisibility(View.GONE);
                }
                // 访问次数限制
                if (linkSetInfo.isLimittimes()) {
                    cb_share_limit_link_time.setChecked(true);
                    ll_share_set_open_time.setVisibility(View.VISIBLE);
                    tv_share_set_open_time.setText(String.format(ResourceUtil.getString(R.string.share_time, activityContext), String.valueOf(linkSetInfo.getLimittimes())));
                } else {
                    cb_share_limit_link_time.setChecked(false);
                    ll_share_set_open_time.setVisibility(View.GONE);
                }
                // 管理员强制的设置项不可修改
                if (cb_share_visit_password.isChecked()) {
                    // Only a checked box can be locked: it is disabled when the template forces a
                    // password and enabled otherwise, while an unchecked box keeps its state.
                    cb_share_visit_password.setEnabled(!externalLinkInfo.isAccesspassword());
                }
                if (cb_share_limit_link_time.isChecked()) {
                    cb_share_limit_link_time.setEnabled(!externalLinkInfo.isLimitaccesstimes());
                }
            }
        }

        if (show && linkSetInfo != null) {
            // New link: the rows are filled only when the digit version is above the fixed
            // threshold; for an empty or lower version they are hidden again.
            if (linkInfo.getLink() == null) {
                // 按服务器版本号区分处理
                if (versionNumber.length() > 0 && Long.parseLong(versionNumber) > 5013201705175871L) {
                    // 默认模板的访问者权限
                    linkInfo.setPerm(externalLinkInfo.getDefaultperm());
                    // The template's default permission is written into linkInfo, while the label
                    // and any narrowing below read and change linkSetInfo, which initLinkSetInfo
                    // set from the same default.
                    switch (linkSetInfo.getPerm()) {
                        case 3:
                            tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_default, activityContext));
                            break;
                        case 1:
                            tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_only_preview, activityContext));
                            break;
                        case 7:
                            // When fileItem.size is greater than -1, permissions that include
                            // upload are narrowed: 7 becomes 3, 5 becomes 1, and 4 becomes 0.
                            if (fileItem.size > -1) {
                                tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_default, activityContext));
                                linkSetInfo.setPerm(3);
                            } else {
                                tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_preview_download_upload, activityContext));
                            }
                            break;
                        case 4:
                            if (fileItem.size > -1) {
                                // If the template's allowed permission is also 4, nothing can be
                                // offered: sharing is switched off, save disabled, rows hidden,
                                // and the method returns before the rows below are filled.
                                if (externalLinkInfo.getAllowperm() == 4) {
                                    ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_can_set_permission);
                                    cb_share_open_link.setChecked(false);
                                    tv_share_set_save.setEnabled(false);
                                    setPermissionViewsVisible(false);
                                    return;
                                }
                                tv_access_permission.setText("");
                                // Permission 0 leaves the label empty and makes createLink refuse
                                // to save until another permission is chosen.
                                linkSetInfo.setPerm(0);
                            } else {
                                tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_upload, activityContext));
                            }
                            break;
                        case 5:
                            if (fileItem.size > -1) {
                                tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_preview, activityContext));
                                linkSetInfo.setPerm(1);

                            } else {
                                tv_access_permission.setText(ResourceUtil.getString(R.string.share_access_permission_preview_upload, activityContext));
                            }
                            break;
                        default:
                            break;
                    }

                    // 过期时间
                    tv_expiration_date.setText(DateUtils.formatDate(new Date(linkSetInfo.getEndtime())));
                    // 访问密码
                    if (linkSetInfo.isOpen()) {
                        cb_share_visit_password.setChecked(true);
                        ll_share_show_password.setVisibility(View.VISIBLE);
                        // A new link has no stored password, so only four dots are shown when the
                        // switch is on.
                        tv_share_show_password.setTextSize(40);
                        tv_share_show_password.setText("\u00B7\u00B7\u00B7\u00B7");
                    } else {
                        cb_share_visit_password.setChecked(false);
                        ll_share_show_password.setVisibility(View.GONE);
                    }
                    // 访问次数限制
                    if (linkSetInfo.isLimittimes()) {
                        cb_share_limit_link_time.setChecked(true);
                        ll_share_set_open_time.setVisibility(View.VISIBLE);
                        tv_share_set_open_time.setText(String.format(ResourceUtil.getString(R.string.share_time, activityContext), String.valueOf(linkSetInfo.getLimittimes())));
                    } else {
                        cb_share_limit_link_time.setChecked(false);
                        ll_share_set_open_time.setVisibility(View.GONE);
                    }
                    // 管理员强制的设置项不可修改
                    if (cb_share_visit_password.isChecked()) {
                        cb_share_visit_password.setEnabled(!externalLinkInfo.isAccesspassword());
                    }
                    if (cb_share_limit_link_time.isChecked()) {
                        cb_share_limit_link_time.setEnabled(!externalLinkInfo.isLimitaccesstimes());
                    }
                } else {
                    setPermissionViewsVisible(false);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The template and the current link go back in the result intent with
        // CODE_SHARELINK_TO_SHARESETACTIVITY; cancel, save and close all leave through here, so
        // the caller receives the latest linkInfo.
        Intent intent = new Intent(Five_ShareSetActivity.this, Five_ShareActivity.class);
        intent.putExtra("externalLinkInfo", externalLinkInfo);
        intent.putExtra("linkInfo", linkInfo);
        setResult(ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY, intent);
        finish();
    }

    @OnClick({R.id.cb_share_open_link, R.id.ll_share_set_open_time, R.id.ll_access_permission, R.id.ll_expiration_date,
            R.id.tv_share_set_save, R.id.cb_share_visit_password, R.id.cb_share_limit_link_time, R.id.tv_share_set_cancel})
    public void onClickView(View v) {
        // Each checkbox click enables save; the row clicks open presenter dialogs that receive the
        // text fields they update.
        switch (v.getId()) {
            case R.id.cb_share_open_link:
                tv_share_set_save.setEnabled(true);
                // Redraws the rows for the checkbox's new state, which may refill labels from
                // linkSetInfo.
                if (cb_share_open_link.isChecked()) {
                    refreshShareViews(true);
                } else {
                    refreshShareViews(false);
                }
                break;
            case R.id.ll_access_permission:
                // The dialogs need all three objects, so the row does nothing while any of them is
                // null.
                if (externalLinkInfo != null && linkInfo != null && fileItem != null) {
                    shareOperator.showPermissionDialog(externalLinkInfo, linkInfo, tv_access_permission, fileItem.size);
                }

                break;
            case R.id.ll_expiration_date:
                if (externalLinkInfo != null && linkInfo != null && fileItem != null) {
                    shareOperator.showTimeLimitDialog(externalLinkInfo, linkInfo, tv_expiration_date);
                }
                break;
            case R.id.cb_share_visit_password:
                tv_share_set_save.setEnabled(true);
                // Only the open flag changes; createLink sends this flag, and four dots stand in
                // for the password.
                if (cb_share_visit_password.isChecked()) {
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
                // Turning the limit on starts from the template's allowed count, and turning it
                // off stores -1, the no-limit value. Example: allowaccesstimes 10 puts "10" into
                // the share_time text.
                if (cb_share_limit_link_time.isChecked()) {
                    linkSetInfo.setIsLimittimes(true);
                    linkSetInfo.setLimittimes(externalLinkInfo.getAllowaccesstimes());
                    ll_share_set_open_time.setVisibility(View.VISIBLE);
                    tv_share_set_open_time.setText(String.format(ResourceUtil.getString(R.string.share_time, activityContext), String.valueOf(linkSetInfo.getLimittimes())));
                } else {
                    linkSetInfo.setIsLimittimes(false);
                    linkSetInfo.setLimittimes(-1);
                    ll_share_set_open_time.setVisibility(View.GONE);
                }
                break;
            case R.id.ll_share_set_open_time:
                // Opens the presenter's access-count dialog, which receives the count text field
                // to update.
                shareOperator.showAccessTimesDialog(externalLinkInfo, tv_share_set_open_time);
                break;
            case R.id.tv_share_set_cancel:
                onBackPressed();
                break;
            case R.id.tv_share_set_save:
                saveShareSettings();
                break;
        }
    }

    @Override
    public void setLoadingText(String text) {
        loadingDialog.setMessage(text);
    }

    @Override
    public void showLoadingDialog() {
        // Null check needed because the dialog exists only after initView ran with an Intent.
        if (null != loadingDialog) {
            loadingDialog.show();
        }
    }

    /**
     * 创建外链
     */
    public void createLink(final String action) {
        // Creates or updates the link: action is "open" from a save and "set" on the retry below.
        // Permission 0 means none is chosen, so the request is refused locally.
        if (linkSetInfo.getPerm() == 0) {
            cancelLoadingDialog();
            ToastUtils2.showToastSafely(activityContext, R.string.share_least_select_one_access_permission);
        } else {
            // Sends the open flag, the end time times 1000, the permission and the access limit,
            // with -1 for no limit.
            linkApi.setLinkByAction(action, fileItem.docid, linkSetInfo.isOpen(), linkSetInfo.getEndtime() * 1000, linkSetInfo.getPerm(), linkSetInfo.getLimittimes(), new FileShareClient.LinkCallback() {
                @Override
                public void onSuccess(Five_LinkInfo data) {
                    cancelLoadingDialog();
                    // A result of 1 shows a prompt dialog and leaves only when it is confirmed,
                    // without storing the returned link; any other answer, null included, replaces
                    // linkInfo and leaves at once.
                    if (null != data && data.getResult() == 1) {
                        // For an empty version or one at or below the threshold, a hint is shown
                        // when opening a link while the setting rows are visible.
                        if (versionNumber.length() == 0 || (versionNumber.length() > 0 && Long.parseLong(versionNumber) <= 5013201705175871L)) {
                            if ("open".equals(action) && ll_access_permission.getVisibility() == View.VISIBLE) {
                                ToastUtils2.showToastSafely(activityContext, R.string.share_is_checking_default_set);
                            }
                        }
                        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext,0,null);
                        builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                                .setMessage(activityContext.getResources().getString(R.string.share_checking_please_login_web_look));
                        builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_button_sure),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        tv_share_set_save.setEnabled(false);
                                        onBackPressed();
                                        dialog.dismiss();
                                    }
                                });
                        builder.setCanceledOnTouchOutside(true);
                        builder.create().show();
                    } else {
                        if (versionNumber.length() == 0 || (versionNumber.length() > 0 && Long.parseLong(versionNumber) <= 5013201705175871L)) {
                            if ("open".equals(action) && ll_access_permission.getVisibility() == View.VISIBLE) {
                                ToastUtils2.showToastSafely(activityContext, R.string.share_is_open_default_set);
                            }
                        }
                        linkInfo = data;
                        onBackPressed();
                    }
                }

                @Override
                public void onFailure(FileInfo info) {
                    // If the link already exists, the same settings are sent again with action
                    // "set"; the loading dialog stays open through that retry.
                    if (null != info && ErrorCodeConstants.SHSRE_LINK_EXISTSED_ERROR == info.kind) {
                        createLink("set");
                    } else {
                        cancelLoadingDialog();
                        if (null != info && ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_file_or_folder_not_exists);
                        } else if (null != info && ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_permission);
                        } else if (null != info && ErrorCodeConstants.NO_OPEN_USER_SHARE_NO_PERM == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_set_user_doc_permission);
                        } else if (null != info && ErrorCodeConstants.NO_OPEN_GROUP_SHARE_NO_PERM == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_set_group_doc_permission);
                        } else if (null != info && ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.the_user_has_been_frozen);
                        } else if (null != info && ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.the_folder_create_has_been_frozen);
                        } else if (null != info && ErrorCodeConstants.SHARE_LINK_OVER_SET_PERMISSION == info.kind) {
                            // The message names what the admin allows, mapped from allowperm as in
                            // refreshShareViews, with the same narrowing when fileItem.size is
                            // greater than -1; a value matching no case keeps the default label.
                            String message = ResourceUtil.getString(R.string.share_access_permission_default, activityContext);
                            switch (externalLinkInfo.getAllowperm()) {
                                case 3:
                                    message = ResourceUtil.getString(R.string.share_access_permission_default, activityContext);
                                    break;
                                case 1:
                                    message = ResourceUtil.getString(R.string.share_access_permission_only_preview, activityContext);
                                    break;
                                case 7:
                                    if (fileItem.size > -1) {
                                        message = ResourceUtil.getString(R.string.share_access_permission_default, activityContext);
                                    } else {
                                        message = ResourceUtil.getString(R.string.share_access_permission_preview_download_upload, activityContext);
                                    }
                                    break;
                                case 4:
                                    if (fileItem.size > -1) {
                                        // Allowed 4 with size above -1 leaves nothing to offer, so
                                        // a different message is shown and the method returns.
                                        ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_can_set_permission);
                                        return;
                                    } else {
                                        message = ResourceUtil.getString(R.string.share_access_permission_upload, activityContext);
                                    }
                                    break;
                                case 5:
                                    if (fileItem.size > -1) {
                                        message = ResourceUtil.getString(R.string.share_access_permission_preview, activityContext);
                                    } else {
                                        message = ResourceUtil.getString(R.string.share_access_permission_preview_upload, activityContext);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            String mess = String.format(ResourceUtil.getString(R.string.share_admin_limit_can_access_permission, activityContext), message);
                            ToastUtils2.showToast(activityContext, mess);
                        } else if (null != info && ErrorCodeConstants.SHARE_LINK_OVER_SET_LIMIT_DATE == info.kind) {
                            // Formats the template's allowed day count into the message.
                            String mess = String.format(ResourceUtil.getString(R.string.share_admin_limit_date_not_over_some_day, activityContext), externalLinkInfo.getAllowexpiredays());
                            ToastUtils2.showToast(activityContext, mess);
                        } else if (null != info && ErrorCodeConstants.SHARE_LINK_OVER_SET_LIMIT_TIME == info.kind) {
                            String mess = "";
                            // With the limit checkbox checked the message names the allowed count;
                            // unchecked, a fixed message is used.
                            if (cb_share_limit_link_time.isChecked()) {
                                mess = String.format(ResourceUtil.getString(R.string.share_admin_limit_date_not_over_some_time, activityContext), externalLinkInfo.getAllowaccesstimes());
                            } else {
                                mess = ResourceUtil.getString(R.string.share_admin_limit_date_not_close, activityContext);
                            }
                            ToastUtils2.showToast(activityContext, mess);
                        } else if (null != info && ErrorCodeConstants.SHARE_LINK_PASSWORD_NO_SET == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_admin_limit_use_passward);
                        } else if ((null != info && ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN == info.kind) || (null != info && ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN == info.kind)) {
                            // Only one of the two codes can match, so the dialog text is one
                            // message joined with an empty string.
                            String message = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                            String message2 = "";
                            if (info.kind == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN) {
                                message = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                            } else{
                                message = "";
                            }
                            if (info.kind == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN) {
                                message2 = activityContext.getResources().getString(R.string.share_checker_no_secrets_please_contact_admin);
                            } else{
                                message2 = "";
                            }
                            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext,0,null);
                            builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                                    .setMessage(message+message2);
                            builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_button_sure),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.setCanceledOnTouchOutside(true);
                            builder.create().show();
                        } else if (null != info && ErrorCodeConstants.SHARE_LINK_NOT_SET_UPLOAD_PERMISSION == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_can_set_permission);
                        } else if (null != info && ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_PASS_ERROR == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_limit_time_pass_time);
                        } else if (null != info && ErrorCodeConstants.SHSRE_LINK_DATE_LIMIT_BELOW_ERROR == info.kind) {
                            ToastUtils2.showToastSafely(activityContext, R.string.share_limit_time_error_time);
                        } else if (null != info) {
                            ToastUtils2.showToast(activityContext, info.name);
                        } else {
                            ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancelLoadingDialog() {
        // Null check needed because the dialog exists only after initView ran with an Intent.
        if (null != loadingDialog) {
            loadingDialog.cancel();
        }
    }
}
