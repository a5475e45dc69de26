/*
 * Shows an internal link to a chosen document and lets the user copy it. When owner and permission
 * lists come with the launch bundle, it also lets the user edit who owns or may access the
 * document, then save. initView reads the launch data, and buildInfoList merges owners and
 * permission records into one list of rows. The adapter's delete and settings callbacks and the
 * visitor picker result all edit that list in place. Saving chains three requests: saveInnerLink
 * fetches the link template, its callback calls submitPermSet, and only a permission result of 0
 * or 1 leads on to submitOwnerSet, which reads the stored checkResult field to decide whether to
 * close the screen or show a prompt.
 */
package com.lanmeto.anyshare.inner.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.global.requestbean.OwnerSetBean;
import com.lanmeto.anyshare.global.requestbean.Perm2SetBean;
import com.lanmeto.anyshare.global.requestbean.PermGetInternalLinkTemplateBean;
import com.lanmeto.anyshare.global.requestbean.PermSetBean;
import com.lanmeto.anyshare.inner.bean.OwnerAndPermInfo;
import com.lanmeto.anyshare.organization.bean.Visitor;
import com.lanmeto.anyshare.organization.ui.AddVisitorsActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.inner.InnerTemplateInfo;
import com.lanmeto.libcommon.bean.inner.Ownerinfo;
import com.lanmeto.libcommon.bean.inner.Perminfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.http.entity.RequestBaseBean;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.PermissonUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.TimeUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.LoadingDialog;
import com.lanmeto.libcommon.widget.NormalDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/inner/InnerLinkActivity")
public class InnerLinkActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.tv_inner_save)
    public ASTextView tv_inner_save;
    @BindView(R.id.tv_inner_copy)
    public ASTextView tv_inner_copy;
    @BindView(R.id.tv_inner_cancel)
    public ASTextView tv_inner_cancel;
    @BindView(R.id.et_inner_link)
    public EditText et_inner_link;
    @BindView(R.id.ll_inner_layout)
    public LinearLayout ll_inner_layout;
    @BindView(R.id.rl_inner_visit)
    public RelativeLayout rl_inner_visit;
    @BindView(R.id.tv_no_owner)
    public ASTextView tv_no_owner;
    @BindView(R.id.lv_inner)
    public ListView lv_inner;

    /**
     * The link text, shown read-only and copied to the clipboard. convertInheritPath also splits
     * it into path segments, so it must be set before buildInfoList runs.
     */
    private String innerLink;
    /**
     * The document the link points to. Its docid is sent in both save requests and split by
     * convertInheritPath. Its size picks file or folder messages, with -1 giving the folder text,
     * and its doctype is copied into each fetched template.
     */
    private ANObjectItem chosenShare;
    /**
     * Template that limits permissions and expiry days. On every save it is replaced by the server
     * copy, or by a fixed local one, before submitPermSet and its error messages read it.
     */
    private InnerTemplateInfo innerTemplateInfo;
    /**
     * Owner and permission records from the launch bundle; only buildInfoList reads them.
     */
    private ArrayList<Ownerinfo> ownerInfoList;
    private ArrayList<Perminfo> permInfoList;
    /**
     * Editable rows: owners first, then merged permission records, with newly picked visitors
     * inserted at the front. The adapter is built on this list, so each change here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<OwnerAndPermInfo> ownerAndPermInfos;
    /**
     * Maps accessor id to display name. It is filled by buildInfoList and refreshed by
     * showConflictError, which turns conflicting ids back into names.
     */
    private HashMap<String, String> userNameMap;
    private OwnerPermAdapter adapter;
    /**
     * Created only when the launch bundle is present. openLoadingDialog and cancelLoadingDialog
     * check it for null; updateLoadingText does not.
     */
    private LoadingDialog loadingDialog3;
    /**
     * Result of the permission request, 0 or 1. It is stored before submitOwnerSet runs so that
     * its callback can combine it with the owner result.
     */
    private int checkResult = 0;
    /**
     * Chooses the request format. When true, Perm2SetBean sends one record holding both allow and
     * deny values. Otherwise PermSetBean sends separate allow and deny records that carry ids. It
     * also decides which Perminfo fields buildInfoList reads.
     */
    private boolean newApi;
    /**
     * Passed only to the Perm2SetBean request.
     */
    private boolean inherit;

    @OnClick({R.id.tv_inner_save, R.id.tv_inner_copy, R.id.tv_inner_cancel, R.id.rl_inner_visit})
    public void onClickView(View view) {
        switch (view.getId()) {
            case R.id.tv_inner_save:
                saveInnerLink();
                break;
            case R.id.tv_inner_copy:
                // Copies innerLink as plain text labeled innerLink. This works in both launch
                // modes because each branch of initView sets innerLink.
                ClipboardManager cmb = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("innerLink", innerLink));
                ToastUtils.showMessage(R.string.toast_copy_to_internal_clipboard_6);
                break;
            case R.id.tv_inner_cancel:
                onBackPressed();
                break;
            case R.id.rl_inner_visit:
                // The picker returns a selectors list, which onActivityResult merges into the
                // rows.
                startActivityForResult(new Intent(InnerLinkActivity.this, AddVisitorsActivity.class), ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY);
                break;
            default:
                break;
        }
    }

    @Override
    public void initView() {
        ARouter.getInstance().inject(this);
        Intent intent = getIntent();
        // There are two launch modes. A Bundle extra named bundle, carrying owner and permission
        // lists, opens the editable list. Without it, only the link and the chosen document arrive
        // as plain extras, and the list is replaced by a no-owner message.
        if (intent != null) {
            Bundle linkBundle = intent.getBundleExtra("bundle");
            if (linkBundle != null) {
                innerLink = linkBundle.getString("innerLink");
                chosenShare = (ANObjectItem) linkBundle.getSerializable("chooseShare");
                innerTemplateInfo = (InnerTemplateInfo) linkBundle.getSerializable("innerTemplateInfo");
                ownerInfoList = linkBundle.getParcelableArrayList("ownerInfoList");
                permInfoList = linkBundle.getParcelableArrayList("permInfoList");
                newApi = linkBundle.getBoolean("newApi");
                inherit = linkBundle.getBoolean("inherit");
                ll_inner_layout.setVisibility(View.VISIBLE);
                tv_no_owner.setVisibility(View.GONE);
                // Must run after innerLink and chosenShare are read, because convertInheritPath
                // uses both. It also creates ownerAndPermInfos, which the adapter takes next.
                buildInfoList();
                adapter = new OwnerPermAdapter(activityContext, ownerAndPermInfos, innerTemplateInfo.getAllowperm());
                lv_inner.setAdapter(adapter);
                adapter.setListener(new OwnerPermAdapter.OwnerPermListener() {
                    @Override
                    public void onDelete(OwnerAndPermInfo info) {
                        // A removed row no longer appears in any build method, so on save that
                        // accessor is left out of both the permission and the owner requests.
                        ownerAndPermInfos.remove(info);
                        adapter.notifyDataSetChanged();
                        tv_inner_save.setEnabled(true);
                    }

                    @Override
                    public void onSetPerm(OwnerAndPermInfo info) {
                        Intent intent = new Intent(InnerLinkActivity.this, InnerSetActivity.class);
                        Bundle bundle = new Bundle();
                        // The row position is sent so the result can be written back into the same
                        // row. It stays correct only if the list is not reordered while
                        // InnerSetActivity is open.
                        bundle.putInt("index", ownerAndPermInfos.indexOf(info));
                        bundle.putSerializable("mInnerTemplateInfo", innerTemplateInfo);
                        bundle.putSerializable("info", info);
                        // Sent under bundle1, while the result is read back from a Bundle named
                        // bundle.
                        intent.putExtra("bundle1", bundle);
                        startActivityForResult(intent, ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY);
                    }
                });
                // The loading dialog is created only in this branch. openLoadingDialog and
                // cancelLoadingDialog check it for null.
                loadingDialog3 = new LoadingDialog(activityContext);
            } else {
                innerLink = intent.getStringExtra("innerLink");
                chosenShare = (ANObjectItem) intent.getSerializableExtra("chooseShare");
                ll_inner_layout.setVisibility(View.GONE);
                tv_no_owner.setVisibility(View.VISIBLE);
                // A size of -1 selects the folder message; any other size selects the file
                // message.
                if (chosenShare.size != -1) {
                    tv_no_owner.setText(R.string.inner_no_file_owner_permission);
                } else {
                    tv_no_owner.setText(R.string.inner_no_folder_owner_permission);
                }
            }
            et_inner_link.setText(innerLink);
            // Input type 0 and no touch focus keep the link visible but not editable.
            et_inner_link.setInputType(0);
            et_inner_link.setFocusableInTouchMode(false);
            // Save starts disabled in both modes. Only a delete, a settings result or an added
            // visitor enables it.
            tv_inner_save.setEnabled(false);
        }
    }

    @Override
    public View createContentView() {
        //保持软键盘隐藏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return View.inflate(activityContext, R.layout.activity_inner,null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Copies the edited owner flag, allow and deny values and end time into the row at the
        // returned index instead of replacing the object. The row keeps its other fields, such as
        // name, type and permission ids.
        if (requestCode == ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY && data != null) {
            OwnerAndPermInfo info;
            int index;
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                tv_inner_save.setEnabled(true);
                info = (OwnerAndPermInfo) bundle.getSerializable("info");
                index = bundle.getInt("index");
                ownerAndPermInfos.get(index).setOwner(info.isOwner());
                ownerAndPermInfos.get(index).setAllowpermvalue(info.getAllowpermvalue());
                ownerAndPermInfos.get(index).setRefusepermvalue(info.getRefusepermvalue());
                ownerAndPermInfos.get(index).setEndtime(info.getEndtime());
                // A non-owner row whose allow and deny values are equal is removed. For example,
                // both 0 means the row grants and denies nothing.
                if (!info.isOwner() && info.getAllowpermvalue() == info.getRefusepermvalue()) {
                    ownerAndPermInfos.remove(index);
                }
                adapter.notifyDataSetChanged();
            }
        }else if (requestCode == ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY && data != null) {
            ArrayList<Visitor> selectors = data.getParcelableArrayListExtra("selectors");
            long nowTime = System.currentTimeMillis();
            ArrayList<OwnerAndPermInfo> tempUser  = new ArrayList<>();
            for (Visitor visitor : selectors) {
                // A visitor is skipped when it is the signed-in user, or when a row already has
                // its id with an empty inherit path, meaning a direct entry. A row inherited from
                // a parent does not block adding a direct one. Visitors are compared only with
                // existing rows, not with others picked in the same pass.
                boolean isRepeat = SharedPreference.getUserId().equals(visitor.visitor_id);
                for (int i = 0; i < ownerAndPermInfos.size(); i++) {
                    OwnerAndPermInfo selectedInfo = ownerAndPermInfos.get(i);
                    if (SharedPreference.getUserId().equals(visitor.visitor_id) || (selectedInfo.getUserid().equals(visitor.visitor_id) && selectedInfo.getInheritpath().length() == 0)) {
                        isRepeat = true;
                        break;
                    }
                }
                //不重复就添加
                if (!isRepeat) {
                    tv_inner_save.setEnabled(true);
                    OwnerAndPermInfo info = new OwnerAndPermInfo();
                    info.setUserid(visitor.visitor_id);
                    info.setName(visitor.visitor_name);
                    // Department wins if both flags are set, then organization; anything else
                    // becomes a user.
                    if (visitor.visitor_isdep) {
                        info.setAccessortype("department");
                    } else if (visitor.visitor_isorg) {
                        info.setAccessortype("organization");
                    } else {
                        info.setAccessortype("user");
                    }
                    info.setInheritpath("");
                    info.setOwner(false);
                    // Uses the template's default permission, reduced for archive documents by
                    // filterArchivePerm.
                    info.setAllowpermvalue(filterArchivePerm(innerTemplateInfo.getDefaultperm(), innerTemplateInfo.doctype));
                    info.setRefusepermvalue(0);
                    // With a limit, the end is allowexpiredays - 1 days ahead, capped at 29 days
                    // when allowexpiredays is above 30. Without a limit, -1 stays -1; any other
                    // value again gives allowexpiredays - 1 days. Example: allowexpiredays 7
                    // passes now plus 6 × 86400000 ms, six days, to getLinkDefaultTime.
                    if (this.innerTemplateInfo.isLimitexpiredays()){
                        if (this.innerTemplateInfo.getAllowexpiredays() > 30){
                            info.setEndtime(TimeUtil.getLinkDefaultTime(29 * 86400000L + nowTime));
                        }else {
                            info.setEndtime(TimeUtil.getLinkDefaultTime((innerTemplateInfo.getAllowexpiredays() - 1) * 86400000L + nowTime));
                        }
                    } else if (this.innerTemplateInfo.getAllowexpiredays() == -1){
                        info.setEndtime(-1);
                    } else {
                        info.setEndtime(TimeUtil.getLinkDefaultTime((innerTemplateInfo.getAllowexpiredays() - 1) * 86400000L + nowTime));
                    }
                    // The getLinkDefaultTime result is multiplied by 1000 before it is stored; -1
                    // is left unscaled.
                    if (info.getEndtime() != -1) {
                        info.setEndtime(info.getEndtime() * 1000);
                    }
                    info.setLight(true);
                    tempUser.add(info);
                }
            }
            // New rows go to the front in selection order, and the list scrolls to the top.
            ownerAndPermInfos.addAll(0, tempUser);
            adapter.notifyDataSetChanged();
            lv_inner.setSelection(0);
        }
    }

    // 归档库只保留上传权限(64)，去掉 32 和 16 两位
    private int filterArchivePerm(int permvalue, String doctype) {
        boolean upload = false;
        // Subtracts bit values from largest to smallest, so it relies on permvalue being below
        // 128. Example for archivedoc: 127 becomes 63 with upload kept, then 31, then 15, and is
        // returned as 79. 71 is 64 + 7 and comes back as 71. Other doc types return the value
        // unchanged.
        if ("archivedoc".equals(doctype)) {
            if (permvalue >= 64) {
                permvalue -= 64;
                upload = true;
            }
            if (permvalue >= 32) {
                permvalue -= 32;
            }
            if (permvalue >= 16) {
                permvalue -= 16;
            }
        }
        return upload ? permvalue + 64 : permvalue;
    }

    /**
     * Rebuilds ownerAndPermInfos and userNameMap from scratch. Each Ownerinfo becomes one owner
     * row, always of type user, whose inherit path is converted to link form. Permission rows
     * follow, and each row's id and name are also recorded in userNameMap.
     */
    public void buildInfoList() {
        ownerAndPermInfos = new ArrayList<>();
        userNameMap = new HashMap<>(8);
        OwnerAndPermInfo info;
        for (Ownerinfo ownerinfo : ownerInfoList) {
            info = new OwnerAndPermInfo();
            info.setOwner(true);
            info.setUserid(ownerinfo.getUserid());
            info.setName(ownerinfo.getName());
            info.setInheritpath(convertInheritPath(ownerinfo.getInheritpath()));
            info.setAccount(ownerinfo.getAccount());
            info.setAccessortype("user");
            info.setCsflevel(ownerinfo.getCsflevel());
            ownerAndPermInfos.add(info);
            userNameMap.put(info.getUserid(), info.getName());
        }
        HashMap<String, OwnerAndPermInfo> tempPerm = new HashMap<>();
        for (Perminfo perminfo : permInfoList) {
            // Records with the same key, accessor id followed by inherit path, are merged into one
            // row. Under the old API each record is either allow or deny, so a pair fills the two
            // halves of the row with their own ids. Under newApi both values arrive together, and
            // a later record overwrites both.
            if (tempPerm.containsKey(perminfo.getAccessorid() + perminfo.getInheritpath())) {
                int index = ownerAndPermInfos.indexOf(tempPerm.get(perminfo.getAccessorid() + perminfo.getInheritpath()));
                if (newApi) {
                    ownerAndPermInfos.get(index).setAllowpermvalue(perminfo.allowvalue);
                    ownerAndPermInfos.get(index).setRefusepermvalue(perminfo.denyvalue);
                } else if (perminfo.isallowed()) {
                    ownerAndPermInfos.get(index).setAllowpermvalue(perminfo.getPermvalue());
                    ownerAndPermInfos.get(index).setAllowid(perminfo.getId());
                } else {
                    ownerAndPermInfos.get(index).setRefusepermvalue(perminfo.getPermvalue());
                    ownerAndPermInfos.get(index).setRefuseid(perminfo.getId());
                }
            } else {
                info = new OwnerAndPermInfo();
                info.setOwner(false);
                info.setUserid(perminfo.getAccessorid());
                // Under newApi the inherit path comes from inheritdocid. The record itself is
                // updated, so the key stored below uses this value.
                perminfo.setInheritpath(newApi ? perminfo.inheritdocid : perminfo.getInheritpath());
                // Keeps only the part after the last slash: Dept/Team/Name gives Name. A name
                // without a slash is kept whole, because lastIndexOf returns -1.
                int i = perminfo.getAccessorname().lastIndexOf('/');
                info.setName(perminfo.getAccessorname().substring(i + 1));
                info.setInheritpath(convertInheritPath(perminfo.getInheritpath()));
                if (newApi) {
                    info.setAllowpermvalue(perminfo.allowvalue);
                    info.setRefusepermvalue(perminfo.denyvalue);
                }else {
                    if (perminfo.isallowed()) {
                        info.setAllowpermvalue(perminfo.getPermvalue());
                        info.setAllowid(perminfo.getId());
                    } else {
                        info.setRefusepermvalue(perminfo.getPermvalue());
                        info.setRefuseid(perminfo.getId());
                    }
                }
                info.setEndtime(perminfo.getEndtime());
                info.setAccessortype(perminfo.getAccessortype());
                info.setCsflevel(perminfo.getCsflevel());
                tempPerm.put(perminfo.getAccessorid() + perminfo.getInheritpath(), info);
                ownerAndPermInfos.add(info);
                userNameMap.put(info.getUserid(), info.getName());
            }
        }
    }

    /**
     * Builds one record per non-owner row, carrying the deny and allow values and the end time.
     * Owner rows travel only through buildOwnerConfigs.
     */
    public ArrayList<Perm2SetBean.PermInfo> buildPerm2Infos() {
        ArrayList<Perm2SetBean.PermInfo> permInfos = new ArrayList<>();
        for (OwnerAndPermInfo ownerAndPermInfo : ownerAndPermInfos) {
            if (!ownerAndPermInfo.isOwner()) {
                permInfos.add(new Perm2SetBean.PermInfo(ownerAndPermInfo.getInheritpath(),ownerAndPermInfo.getUserid(),ownerAndPermInfo.getAccessortype(),ownerAndPermInfo.getRefusepermvalue(),ownerAndPermInfo.getAllowpermvalue(),ownerAndPermInfo.getEndtime()));
            }
        }
        return permInfos;
    }

    /**
     * In the old format each non-owner row becomes up to two records. An allow record uses allowid
     * and a deny record uses refuseid, and each is added only when its value is nonzero. A row
     * with both values 0 sends nothing.
     */
    public ArrayList<PermSetBean.PermInfo> buildPermInfos() {
        ArrayList<PermSetBean.PermInfo> permInfos = new ArrayList<>();
        for (OwnerAndPermInfo ownerAndPermInfo : ownerAndPermInfos) {
            if(!ownerAndPermInfo.isOwner()){
                if(ownerAndPermInfo.getAllowpermvalue()!=0){
                    permInfos.add(new PermSetBean.PermInfo(ownerAndPermInfo.getUserid(), ownerAndPermInfo.getAccessortype(), ownerAndPermInfo.getEndtime(), ownerAndPermInfo.getInheritpath(), ownerAndPermInfo.getAllowid(),
                            true, ownerAndPermInfo.getAllowpermvalue()));
                }
                if(ownerAndPermInfo.getRefusepermvalue()!=0){
                    permInfos.add(new PermSetBean.PermInfo(ownerAndPermInfo.getUserid(), ownerAndPermInfo.getAccessortype(), ownerAndPermInfo.getEndtime(), ownerAndPermInfo.getInheritpath(), ownerAndPermInfo.getRefuseid(),
                            false, ownerAndPermInfo.getRefusepermvalue()));
                }
            }
        }
        return permInfos;
    }
    /**
     * Collects owner rows as id plus link-form inherit path. The owner request is sent even when
     * this list is empty.
     */
    public ArrayList<OwnerSetBean.UserConfig> buildOwnerConfigs(){
        ArrayList<OwnerSetBean.UserConfig> ownerConfigs = new ArrayList<>();
        for (OwnerAndPermInfo ownerAndPermInfo : ownerAndPermInfos) {
            if (ownerAndPermInfo.isOwner()) {
                ownerConfigs.add(new OwnerSetBean.UserConfig(ownerAndPermInfo.getUserid(), ownerAndPermInfo.getInheritpath()));
            }
        }
        return ownerConfigs;
    }
    /**
     * Second request of the save chain. It is called only from the success path of submitPermSet,
     * with the loading dialog still open.
     */
    public void submitOwnerSet () {
        OwnerSetBean requestBean = new OwnerSetBean(chosenShare.docid, buildOwnerConfigs());
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(requestBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                // This local result shadows the field, which holds the permission step's result.
                // Both 0 closes the screen. Either one equal to 1 shows a prompt that goes back on
                // OK. Any other pair, such as 0 and 2, shows the timeout message. A body that
                // fails JSON parsing leaves 0.
                int checkResult = 0;
                if (resource.status == Resource.Status.SUCCESS) {
                    try {
                        checkResult = new JSONObject(resource.data).optInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cancelLoadingDialog();
                    if (checkResult == 0 && InnerLinkActivity.this.checkResult == 0) {
                        onBackPressed();
                    }else if (checkResult == 1 || InnerLinkActivity.this.checkResult == 1) {
                        String title = ValuesUtil.getString(R.string.share_checking_please_login_web_look);
                        showPromptDialog(title, true);
                    }else {
                        ToastUtils.showMessage(R.string.login_config_server_timeout);
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    cancelLoadingDialog();
                    ApiException exception = resource.exception;
                    // Each listed error code maps to its own message or prompt. Codes not listed
                    // show the server text only when checkBeforeSendReq returns true.
                    if (exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {  //文件不存在
                        ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                    } else if (exception.errorCode == ErrorCodeConstants.SHARE_NO_USER_DOC_PERMISSION) {
                        ToastUtils.showMessage(R.string.inner_no_user_doc_set_permission);
                    } else if (exception.errorCode == ErrorCodeConstants.SHARE_NO_GROUP_DOC_PERMISSION) {
                        ToastUtils.showMessage(R.string.inner_no_group_doc_set_permission);
                    }else if (exception.errorCode == ErrorCodeConstants.ONLY_OWNER_HAVE_PERMISSION) { //当前没有文件或文件夹的所有者权限!
                        // A size of -1 gives the folder text, matching the choice in initView.
                        if (chosenShare.size > -1) {
                            ToastUtils.showMessage(R.string.inner_no_file_owner_permission);
                        } else {
                            ToastUtils.showMessage(R.string.inner_no_folder_owner_permission);
                        }
                    } else if (exception.errorCode == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN) {
                        String title = ValuesUtil.getString(R.string.share_no_checker_please_contact_admin);
                        showPromptDialog(title, false);
                    } else if (exception.errorCode == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN) {
                        String title = ValuesUtil.getString(R.string.share_checker_no_secrets_please_contact_admin);
                        showPromptDialog(title, false);
                    } else if (exception.errorCode == ErrorCodeConstants.INNER_OVER_SET_OWNER) {
                        // The message lists the permissions the template allows.
                        String accessStr1 = PermissonUtil.getAllowPermStr(innerTemplateInfo.getAllowperm());
                        String message = ValuesUtil.getString(R.string.share_admin_limit_can_access_permission);
                        ToastUtils.showMessage(String.format(message, accessStr1));
                    } else if (exception.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {  // 当前用户已被冻结，无法进行该操作
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.no_inner_operation_6)+ ValuesUtil.getString(R.string.the_user_has_been_frozen));
                    } else if (exception.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {  // 目录创建冻结，无法进行该操作
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.no_inner_operation_6)+ ValuesUtil.getString(R.string.the_folder_create_has_been_frozen));
                    } else if (exception.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.asc_user_not_auth_link_6));
                    } else if (exception.errorCode == ErrorCodeConstants.FILE_IS_PENDING_REVIEW) {
                        // Turns the conflicting accessor ids in the error detail into names.
                        showConflictError(exception.detail);
                    } else if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        ToastUtils.showMessage(resource.exception.errorMsg);
                    }
                }
            }
        });
    }
    public void submitPermSet () {
        // newApi selects Perm2SetBean, which also carries inherit; otherwise PermSetBean carries
        // the split allow and deny records.
        RequestBaseBean requestBean = newApi ?
                new Perm2SetBean(chosenShare.docid, buildPerm2Infos(), inherit) :
                 new PermSetBean(chosenShare.docid, buildPermInfos());

        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(requestBean, new HttpHelper.ResultCallback<String>() {
            @Override
            public void onResult(@NonNull Resource<String> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    int checkResult = 0;
                    try {
                        checkResult = new JSONObject(resource.data).optInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Only 0 or 1 continue. The value is saved into the field before
                    // submitOwnerSet so that its callback can read it. The loading dialog stays
                    // open until that step ends.
                    if (checkResult == 0 || checkResult == 1) {
                        InnerLinkActivity.this.checkResult = checkResult;
                        submitOwnerSet();
                    } else {
                        cancelLoadingDialog();
                        ToastUtils.showMessage(R.string.login_config_server_timeout);
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    // The dialog is closed before any message, and the owner step does not run.
                    cancelLoadingDialog();
                    ApiException exception = resource.exception;
                    if (exception.errorCode == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {  //文件不存在
                        ToastUtils.showMessage(R.string.share_file_or_folder_not_exists);
                    } else if (exception.errorCode == ErrorCodeConstants.SHARE_NO_USER_DOC_PERMISSION) {
                        ToastUtils.showMessage(R.string.inner_no_user_doc_set_permission);
                    } else if (exception.errorCode == ErrorCodeConstants.SHARE_NO_GROUP_DOC_PERMISSION) {
                        ToastUtils.showMessage(R.string.inner_no_group_doc_set_permission);
                    }else if (exception.errorCode == ErrorCodeConstants.ONLY_OWNER_HAVE_PERMISSION) { //当前没有文件或文件夹的所有者权限!
                        if (chosenShare.size > -1) {
                            ToastUtils.showMessage(R.string.inner_no_file_owner_permission);
                        } else {
                            ToastUtils.showMessage(R.string.inner_no_folder_owner_permission);
                        }
                    } else if (exception.errorCode == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN) {
                        String title = ValuesUtil.getString(R.string.share_no_checker_please_contact_admin);
                        showPromptDialog(title, false);
                    } else if (exception.errorCode == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN) {
                        String title = ValuesUtil.getString(R.string.share_checker_no_secrets_please_contact_admin);
                        showPromptDialog(title, false);
                    } else if (exception.errorCode == ErrorCodeConstants.INNER_OVER_SET_PERMISSION) {
                        String message = ValuesUtil.getString(R.string.share_admin_limit_can_access_permission);
                        String accessStr = PermissonUtil.getAllowPermStr(innerTemplateInfo.getAllowperm());
                        // When the template allows owners, the owner label is appended after a
                        // slash.
                        if (innerTemplateInfo.isAllowowner()) {
                            accessStr += "/" + ValuesUtil.getString(R.string.inner_owner);
                        }
                        ToastUtils.showMessage(String.format(message, accessStr));
                    } else if (exception.errorCode == ErrorCodeConstants.INNER_OVER_SET_LIMIT_DATE) {
                        // The day limit shown is the template's allowexpiredays as text.
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.inner_admin_limit_date_not_over_some_day_6), innerTemplateInfo.getAllowexpiredays() + ""));
                    } else if (exception.errorCode == ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN) {  // 当前用户已被冻结，无法进行该操作
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.no_inner_operation_6)+ ValuesUtil.getString(R.string.the_user_has_been_frozen));
                    } else if (exception.errorCode == ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN) {  // 目录创建冻结，无法进行该操作
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.no_inner_operation_6)+ ValuesUtil.getString(R.string.the_folder_create_has_been_frozen));
                    } else if (exception.errorCode == ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH) {
                        ToastUtils.showMessage(ValuesUtil.getString(R.string.asc_user_not_auth_link_6));
                    } else if (exception.errorCode == ErrorCodeConstants.FILE_IS_PENDING_REVIEW) {
                        showConflictError(exception.detail);
                    } else if (NetWorkCheckUtils.checkBeforeSendReq()) {
                        ToastUtils.showMessage(resource.exception.errorMsg);
                    }
                }
            }
        });
    }
    /**
     * Reads conflicts.accessorids from the error detail JSON. If parsing fails partway, the ids
     * read so far are still used.
     */
    private void showConflictError(String errorDetail) {
        ArrayList<String> accessorIds = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(errorDetail);
            JSONObject object = jsonObject.getJSONObject("conflicts");
            JSONArray idsJsonArray = object.getJSONArray("accessorids");
            for (int i = 0; i < idsJsonArray.length(); i++) {
                accessorIds.add(idsJsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Refreshes names from the current rows, so visitors added after buildInfoList also
        // resolve.
        for (OwnerAndPermInfo ownerAndPermInfo : ownerAndPermInfos) {
            userNameMap.put(ownerAndPermInfo.getUserid(), ownerAndPermInfo.getName());
        }
        StringBuilder conflictUserNames = new StringBuilder();
        // Names are joined with the Chinese enumeration comma, in the order of the ids.
        for (int i = 0; i < accessorIds.size(); i++) {
            conflictUserNames.append(userNameMap.get(accessorIds.get(i)));
            if (i < accessorIds.size() - 1) {
                conflictUserNames.append("、");
            }
        }
        String tips;
        // Text longer than 10 characters is cut to its first 10 plus "...". For example,
        // aaaa、bbbb、cccc (14 characters) becomes aaaa、bbbb、...
        if (conflictUserNames.length() > 10) {
            tips = String.format(ValuesUtil.getString(R.string.inner_file_is_pending_review_error), conflictUserNames.toString().substring(0, 10) + "...");
        } else {
            tips = String.format(ValuesUtil.getString(R.string.inner_file_is_pending_review_error), conflictUserNames.toString());
        }
        if (tips.length() > 0) {
            // goBack is true here, so pressing OK also leaves the screen.
            showPromptDialog(tips, true);
        }
    }
    public void saveInnerLink() {
        // Starts the save chain. Later callbacks in the chain close the dialog opened here.
        updateLoadingText(getString(R.string.share_is_saveing));
        openLoadingDialog();
        //开启 institute707 过滤时，访问者中有非用户类型则提示
        if (SharedPreference.getBoolean("institute707", false)) {
            boolean hasNonUser = false;
            for (OwnerAndPermInfo ownerAndPermInfo : ownerAndPermInfos) {
                if (!"user".equals(ownerAndPermInfo.getAccessortype())) {
                    hasNonUser = true;
                    break;
                }
            }
            if (hasNonUser) {
                ToastUtils.showMessage(R.string.inner_auto_filter_high_level_file);
            }
        }
        // Fetches a fresh template so that submitPermSet and its error messages use current
        // limits. The chosen document's doctype is copied onto the template.
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build().postObject(new PermGetInternalLinkTemplateBean(), new HttpHelper.ResultCallback<InnerTemplateInfo>() {
            @Override
            public void onResult(@NonNull Resource<InnerTemplateInfo> resource) {
                if (resource.status == Resource.Status.SUCCESS) {
                    if (resource.data != null) {
                        resource.data.doctype = chosenShare.doctype;
                        innerTemplateInfo = resource.data;
                        submitPermSet();
                    }
                } else if (resource.status == Resource.Status.ERROR) {
                    // When the server does not support the template request, a fixed local
                    // template is used instead and the save goes on. Its allowexpiredays of -1
                    // with no limit means later-added visitors get an end time of -1.
                    if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == resource.exception.errorCode) {
                        InnerTemplateInfo info = new InnerTemplateInfo();
                        info.setAllowperm(127);
                        info.setDefaultperm(71);
                        info.setLimitexpiredays(false);
                        info.setAllowexpiredays(-1);
                        info.setAllowowner(true);
                        info.setDefaultowner(false);
                        info.doctype = chosenShare.doctype;
                        innerTemplateInfo = info;
                        submitPermSet();
                    } else {
                        // Other errors close the dialog, and the server message is shown only when
                        // checkBeforeSendReq returns true.
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            cancelLoadingDialog();
                            ToastUtils.showMessage(resource.exception.errorMsg);
                        } else {
                            cancelLoadingDialog();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void updateLoadingText(String text) {
        // Unlike the two methods below, there is no null check here. It relies on the dialog
        // created in the bundle branch of initView.
        loadingDialog3.setMessage(text);
    }

    @Override
    public void openLoadingDialog() {
        if (loadingDialog3 != null) {
            loadingDialog3.show();
        }
    }

    @Override
    public void cancelLoadingDialog() {
        if (loadingDialog3 != null) {
            loadingDialog3.cancel();
        }
    }
    /**
     * Maps an inherited document path to link form by position. The first six characters of the
     * docid and of oldPath are dropped and both are split on /, and the link is split after the
     * internal link prefix. For each oldPath segment equal to the docid segment at the same index,
     * the link segment at that index is appended. Example: docid segments a/b/c, oldPath a/b and
     * link A/B/C give prefix + A/B. oldPath must not have more segments than the docid or the
     * link.
     */
    public String convertInheritPath(String oldPath) {
        String newPath = "";
        if (oldPath.length() > 0) {
            String[] paths1 = chosenShare.docid.substring(6).split("/");
            String[] paths2 = oldPath.substring(6).split("/");
            String[] paths3 = innerLink.substring(SharedPreference.getInternalLinkPrefix().length()).split("/");
            for (int i = 0; i < paths2.length; i++) {
                if (paths1[i].equals(paths2[i])) {
                    newPath += "/" + paths3[i];
                }
            }
            // Drops the leading slash before adding the prefix. If no segment matched, the empty
            // string is returned.
            if (newPath.length() > 1) {
                newPath = SharedPreference.getInternalLinkPrefix() + newPath.substring(1);
            }
        }
        return newPath;
    }
    /**
     * Shows a single-button prompt; goBack decides whether pressing OK also closes the screen.
     */
    public void showPromptDialog(String title, final boolean goBack) {
        NormalDialog.Builder builder = new NormalDialog.Builder(activityContext, 0, null);
        builder.setTitle(ValuesUtil.getString(R.string.dialog_title_prompt))
                .setMessage(title);
        builder.setSingleButton(ValuesUtil.getString(R.string.dialog_button_sure), (dialog, pos) -> {
            dialog.dismiss();
            if (goBack) {
                onBackPressed();
            }
        });
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }
}
