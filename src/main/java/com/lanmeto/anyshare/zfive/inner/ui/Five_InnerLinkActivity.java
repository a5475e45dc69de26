/*
 * Shows a document's internal link and lets the user change who owns the document and what
 * permissions visitors have, then saves both to the server. Owner and permission entries from the
 * launching bundle are merged into one list of rows. The list adapter displays these rows, and
 * child screens edit them by index. Saving runs as a chain: saveLink fetches the link template,
 * submitPermissions sends the non-owner rows, then submitOwners sends the owners, with
 * permissionsResult carrying the middle step's result into the last. Without a bundle the screen
 * only shows the link and a message that the user is not an owner.
 */
package com.lanmeto.anyshare.zfive.inner.ui;

import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.LoadingDialog;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.inner.bean.Five_OwnerAndPermInfo;
import com.lanmeto.anyshare.zfive.organization.bean.Five_Visitor;
import com.lanmeto.anyshare.zfive.organization.ui.Five_AddVisitorsActivity;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.OwnerPermApiClient;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_InnerTemplateInfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Ownerinfo;
import com.lanmeto.libcommon.zfive.bean.inner.Five_Perminfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The save button starts disabled and is enabled only by deleting a row, returning from the set
 * screen with data, or adding a new visitor, so a save can be sent only after one of these
 * changes.
 */
public class Five_InnerLinkActivity extends BaseActivity {

    @BindView(R.id.rl_inner_visit)
    public RelativeLayout rl_inner_visit;//其他人权限
    @BindView(R.id.lv_inner)
    public ListView lv_inner;
    @BindView(R.id.tv_no_owner)
    public Five_ASTextView tv_no_owner;
    @BindView(R.id.ll_inner_layout)
    public LinearLayout ll_inner_layout;
    @BindView(R.id.tv_title)
    public Five_ASTextView tv_title;
    @BindView(R.id.tv_inner_cancel)
    public Five_ASTextView tv_inner_cancel;//取消
    @BindView(R.id.tv_inner_save)
    public Five_ASTextView tv_inner_save;//保存
    @BindView(R.id.tv_inner_copy)
    public Five_ASTextView tv_inner_copy;//复制

    @BindView(R.id.et_inner_link)
    public EditText et_inner_link;

    /**
     * Owners and permission entries exactly as received in the launching bundle;
     * buildOwnerAndPermList reads them to build ownerAndPermList.
     */
    private ArrayList<Five_Ownerinfo> ownerInfoList;
    private ArrayList<Five_Perminfo> permInfoList;
    /**
     * Merged rows, owners first and then one row per accessor and inherit path. The adapter shows
     * this same list and the set screen refers to rows by index in it, so every change here is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<Five_OwnerAndPermInfo> ownerAndPermList;

    private OwnerPermAdapter adapter;
    /**
     * Starts as the bundle's template and is replaced on each save by the fetched template, or by
     * the fixed fallback in saveLink.
     */
    private Five_InnerTemplateInfo templateInfo;
    private LoadingDialog loadingDialog;
    private OwnerPermApiClient apiClient;
    /**
     * Result of the last successful permissions request, always 0 or 1 when set, read by
     * submitOwners to choose how the save ends.
     */
    private int permissionsResult = 0;
    /**
     * Link text shown in the read-only field and copied to the clipboard; convertInheritPath also
     * slices it to build inherited link paths.
     */
    private String innerLink;
    /**
     * Document being shared: docid feeds the API calls and convertInheritPath, and a size of -1
     * selects the folder variants of messages.
     */
    private Five_ANObjectItem chosenShare;

    /**
     * Owners become rows flagged as owners, with accessor type user. Each permission entry is
     * keyed by accessor id plus its raw inherit path. The first entry for a key creates a row, and
     * a later entry with the same key fills the allow or refuse half of that row instead, so an
     * allow and a refuse entry for one accessor on one path show as a single row holding both
     * values and ids. Owner rows are not in the map, so an owner that also has permission entries
     * gets a separate non-owner row.
     */
    public void buildOwnerAndPermList(){
        ownerAndPermList = new ArrayList<Five_OwnerAndPermInfo>();
        Five_OwnerAndPermInfo ownerAndPermInfo;
        for (Five_Ownerinfo ownerinfo : ownerInfoList) {
            ownerAndPermInfo = new Five_OwnerAndPermInfo();
            ownerAndPermInfo.setOwner(true);
            ownerAndPermInfo.setUserid(ownerinfo.getUserid());
            ownerAndPermInfo.setName(ownerinfo.getName());
            ownerAndPermInfo.setInheritpath(convertInheritPath(ownerinfo.getInheritpath()));
            ownerAndPermInfo.setAccount(ownerinfo.getAccount());
            ownerAndPermInfo.setAccessortype("user");
            ownerAndPermInfo.setCsflevel(ownerinfo.getCsflevel());
            ownerAndPermList.add(ownerAndPermInfo);
        }
        HashMap<String, Five_OwnerAndPermInfo> map = new HashMap<>();
        for (Five_Perminfo perminfo : permInfoList) {
            if(map.containsKey(perminfo.getAccessorid() + perminfo.getInheritpath())){
                // If the key repeats with the same allow flag, the later value and id overwrite
                // the earlier ones on the existing row.
                int index = ownerAndPermList.indexOf(map.get(perminfo.getAccessorid() + perminfo.getInheritpath()));
                if(perminfo.isallowed()){
                    ownerAndPermList.get(index).setAllowpermvalue(perminfo.getPermvalue());
                    ownerAndPermList.get(index).setAllowid(perminfo.getId());
                }else{
                    ownerAndPermList.get(index).setRefusepermvalue(perminfo.getPermvalue());
                    ownerAndPermList.get(index).setRefuseid(perminfo.getId());
                }
            }else{
                ownerAndPermInfo = new Five_OwnerAndPermInfo();
                ownerAndPermInfo.setOwner(false);
                ownerAndPermInfo.setUserid(perminfo.getAccessorid());
                // 显示名称取最后一个"/"之后的部分
                String accessorname = perminfo.getAccessorname();
                // With no slash, lastIndexOf gives -1 and substring(0) keeps the whole name; for
                // example "a/b/name" becomes "name".
                int slashindex = accessorname.lastIndexOf('/');
                String realname = accessorname.substring(slashindex+1);
               ownerAndPermInfo.setName(realname);
                ownerAndPermInfo.setInheritpath(convertInheritPath(perminfo.getInheritpath()));
                if(perminfo.isallowed()){
                    ownerAndPermInfo.setAllowpermvalue(perminfo.getPermvalue());
                    ownerAndPermInfo.setAllowid(perminfo.getId());
                }else{
                    ownerAndPermInfo.setRefusepermvalue(perminfo.getPermvalue());
                    ownerAndPermInfo.setRefuseid(perminfo.getId());
                }
                // End time, accessor type and level come only from the first entry for a key; a
                // merged second entry does not change them.
                ownerAndPermInfo.setEndtime(perminfo.getEndtime());
                ownerAndPermInfo.setAccessortype(perminfo.getAccessortype());
                ownerAndPermInfo.setCsflevel(perminfo.getCsflevel());
                map.put(perminfo.getAccessorid() + perminfo.getInheritpath(), ownerAndPermInfo);
                ownerAndPermList.add(ownerAndPermInfo);
            }
        }
    }

    /**
     * One object per owner row, holding the user id and the converted inherit path, in list order.
     * Rows whose owner flag was cleared in the set screen are left out.
     */
    public JSONArray buildOwnerJson(){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (Five_OwnerAndPermInfo ownerAndPermInfo : ownerAndPermList) {
            if(ownerAndPermInfo.isOwner()){
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("userid",ownerAndPermInfo.getUserid());
                    jsonObject.put("inheritpath",ownerAndPermInfo.getInheritpath());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * For each non-owner row, one object is added for a nonzero allow value and one for a nonzero
     * refuse value, so a row yields zero, one or two entries. For example, allow 3 with refuse 0
     * gives a single entry with isallowed true, and a row with both values 0 sends nothing.
     */
    public JSONArray buildPermJson(){
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (Five_OwnerAndPermInfo ownerAndPermInfo : ownerAndPermList) {
            if(!ownerAndPermInfo.isOwner()){
                try {
                    if(ownerAndPermInfo.getAllowpermvalue() != 0){
                        jsonObject = new JSONObject();
                        jsonObject.put("accessorid", ownerAndPermInfo.getUserid());
                        jsonObject.put("accessortype", ownerAndPermInfo.getAccessortype());
                        jsonObject.put("endtime", ownerAndPermInfo.getEndtime());
                        jsonObject.put("inheritpath", ownerAndPermInfo.getInheritpath());
                        jsonObject.put("id", ownerAndPermInfo.getAllowid());
                        jsonObject.put("isallowed", true);
                        jsonObject.put("permvalue", ownerAndPermInfo.getAllowpermvalue());
                        jsonArray.put(jsonObject);

                    }
                    if(ownerAndPermInfo.getRefusepermvalue() != 0){
                        jsonObject = new JSONObject();
                        jsonObject.put("accessorid", ownerAndPermInfo.getUserid());
                        jsonObject.put("accessortype", ownerAndPermInfo.getAccessortype());
                        jsonObject.put("endtime", ownerAndPermInfo.getEndtime());
                        jsonObject.put("inheritpath", ownerAndPermInfo.getInheritpath());
                        jsonObject.put("id", ownerAndPermInfo.getRefuseid());
                        jsonObject.put("isallowed", false);
                        jsonObject.put("permvalue", ownerAndPermInfo.getRefusepermvalue());
                        jsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonArray;
    }

    /**
     * Last step of a save, called only from submitPermissions after a result of 0 or 1. The
     * outcome combines both results: 0 from both closes the screen; a 1 from either shows a prompt
     * that closes the screen when confirmed; any other owner result with a permissions result of 0
     * shows a timeout toast.
     */
    public void submitOwners() {
        if(NetworkUtils2.isNetworkAvailable(activityContext)){
            apiClient.setOwners(chosenShare.docid, buildOwnerJson(),
                    new OwnerPermApiClient.SetOwnersCallback() {
                        @Override
                        public void onSuccess(int result) {
                            // Every callback branch closes the loading dialog opened by saveLink
                            // before showing any message.
                            cancelLoadingDialog();
                            if (result == 0 && permissionsResult == 0) {
                                onBackPressed();
                            } else if (result == 1  || permissionsResult == 1) {
                                String msg = activityContext.getResources().getString(R.string.share_checking_please_login_web_look);
                                showPromptDialog(msg, true);
                            } else {
                                ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                            }
                        }

                        @Override
                        public void onFailure(FileInfo error) {
                            cancelLoadingDialog();
                            // Known error kinds map to fixed toasts or prompts; the two
                            // contact-admin prompts keep the screen open. Any other kind shows the
                            // server's error name, and only while the network is available.
                            if (null != error) {
                                int errorCode = error.kind;
                                if (ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext,R.string.share_file_or_folder_not_exists);
                                }else if (ErrorCodeConstants.SHARE_NO_USER_DOC_PERMISSION == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext, R.string.inner_no_user_doc_set_permission);
                                }else if (ErrorCodeConstants.SHARE_NO_GROUP_DOC_PERMISSION == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext, R.string.inner_no_group_doc_set_permission);
                                } else if (ErrorCodeConstants.ONLY_OWNER_HAVE_PERMISSION == errorCode) {
                                    // A size of -1 marks a folder, as in initView, and chooses the
                                    // folder message; every other size chooses the file message.
                                    if (chosenShare.size > -1) {
                                        ToastUtils2.showToastSafely(activityContext, R.string.inner_no_file_owner_permission);
                                    } else {
                                        ToastUtils2.showToastSafely(activityContext, R.string.inner_no_folder_owner_permission);
                                    }
                                } else if (ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN == errorCode) {
                                    String msg = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                                    showPromptDialog(msg, false);
                                } else if (ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN == errorCode) {
                                    String msg = activityContext.getResources().getString(R.string.share_checker_no_secrets_please_contact_admin);
                                    showPromptDialog(msg, false);
                                }else if (ErrorCodeConstants.INNER_OVER_SET_OWNER == errorCode) {
                                    // The message names the permissions that templateInfo allows,
                                    // the template saveLink stored just before. Unlike the
                                    // permissions step, no owner label is appended.
                                    String fmtStr = ResourceUtil.getString( R.string.share_admin_limit_can_access_permission,activityContext);
                                    String permSting = Five_OwnerAndPermInfo.getAllowPermStr(templateInfo.getAllowperm(),activityContext);
                                    String errStr = String.format(fmtStr,permSting);
                                    ToastUtils2.showToast(activityContext, errStr);
                                } else if (ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN == errorCode) {
                                    String errStr = ResourceUtil.getString(R.string.no_inner_operation, activityContext) + ResourceUtil.getString(R.string.the_user_has_been_frozen, activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else if (ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN == errorCode) {
                                    String errStr = ResourceUtil.getString(R.string.no_inner_operation, activityContext) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else if (ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH == errorCode){
                                    String errStr = ResourceUtil.getString(R.string.asc_user_not_auth_link,activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else {
                                    if (NetworkUtils2.isNetworkAvailable(activityContext)) {
                                        ToastUtils2.showToast(activityContext, error.name);
                                    }
                                }
                            }

                        }
                    });
        }
    }

    /**
     * First step of a save. Only results 0 and 1 go on to submitOwners, and the result is stored
     * in permissionsResult before that call so the owner step can read it.
     */
    public void submitPermissions() {
        if(NetworkUtils2.isNetworkAvailable(activityContext)) {
            apiClient.setPermissions(chosenShare.docid, buildPermJson(),
                    new OwnerPermApiClient.SetPermissionsCallback() {
                        @Override
                        public void onSuccess(int result) {
                            // The loading dialog stays open into the owner step, so this callback
                            // closes it only on an unexpected result or a failure.
                            if (result == 0 || result == 1) {
                                permissionsResult = result;
                                submitOwners();
                            } else {
                                cancelLoadingDialog();
                                ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                            }
                        }

                        @Override
                        public void onFailure(FileInfo error) {
                            cancelLoadingDialog();
                            if (null != error) {
                                int errorCode = error.kind;
                                if (ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext,R.string.share_file_or_folder_not_exists);
                                }else if (ErrorCodeConstants.SHARE_NO_USER_DOC_PERMISSION == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext, R.string.inner_no_user_doc_set_permission);
                                }else if (ErrorCodeConstants.SHARE_NO_GROUP_DOC_PERMISSION == errorCode) {
                                    ToastUtils2.showToastSafely(activityContext, R.string.inner_no_group_doc_set_permission);
                                } else if (ErrorCodeConstants.ONLY_OWNER_HAVE_PERMISSION == errorCode) {
                                    if (chosenShare.size > -1) {
                                        ToastUtils2.showToastSafely(activityContext, R.string.inner_no_file_owner_permission);
                                    } else {
                                        ToastUtils2.showToastSafely(activityContext, R.string.inner_no_folder_owner_permission);
                                    }
                                } else if (ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN == errorCode) {
                                    String msg = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                                    showPromptDialog(msg, false);
                                } else if (ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN == errorCode) {
                                    String msg = activityContext.getResources().getString(R.string.share_checker_no_secrets_please_contact_admin);
                                    showPromptDialog(msg, false);
                                } else if (ErrorCodeConstants.INNER_OVER_SET_PERMISSION == errorCode) {
                                    String fmtStr = ResourceUtil.getString( R.string.share_admin_limit_can_access_permission,activityContext);
                                    String permSting = Five_OwnerAndPermInfo.getAllowPermStr(templateInfo.getAllowperm(),activityContext);
                                    // When the template allows setting owners, "/" and the owner
                                    // label are appended, giving "<allowed perms>/<owner>", so the
                                    // limit message lists owner among the allowed settings.
                                    if (templateInfo.isAllowowner()){
                                        permSting = permSting + "/" + ResourceUtil.getString(R.string.inner_owner,activityContext);
                                    }
                                    String errStr = String.format(fmtStr,permSting);
                                    ToastUtils2.showToast(activityContext, errStr);
                                } else if (ErrorCodeConstants.INNER_OVER_SET_LIMIT_DATE == errorCode) {
                                    String msg = activityContext.getResources().getString(R.string.inner_admin_limit_date_not_over_some_day);
                                    // The placeholder gets the template's maximum number of expiry
                                    // days, turned into a string.
                                    msg = String.format(msg, "" + templateInfo.getAllowexpiredays());
                                    ToastUtils2.showToast(activityContext, msg);
                                } else if (ErrorCodeConstants.THE_USER_HAS_BEEN_FROZEN == errorCode) {
                                    String errStr = ResourceUtil.getString( R.string.no_inner_operation,activityContext) + ResourceUtil.getString(R.string.the_user_has_been_frozen, activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else if (ErrorCodeConstants.THE_FOLDER_CREATE_HAS_BEEN_FROZEN == errorCode) {
                                    String errStr = ResourceUtil.getString(R.string.no_inner_operation, activityContext) + ResourceUtil.getString(R.string.the_folder_create_has_been_frozen, activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else if (ErrorCodeConstants.ASC_USER_NOT_REALNAME_AUTH == errorCode){
                                    String errStr = ResourceUtil.getString(R.string.asc_user_not_auth_link,activityContext);
                                    ToastUtils2.showToast(activityContext, errStr);
                                }else {
                                    if (NetworkUtils2.isNetworkAvailable(activityContext)) {
                                        ToastUtils2.showToast(activityContext, error.name);
                                    }
                                }
                            }

                        }
                    });
        }
    }

    /**
     * Starts a save by showing the loading dialog and fetching the current template. A non-null
     * template, or the fallback for one error kind, leads on to submitPermissions and then
     * submitOwners. When the network is unavailable the method returns without showing the dialog
     * or sending anything.
     */
    public void saveLink() {
        if (NetworkUtils2.isNetworkAvailable(activityContext)) {
            setLoadingText(getString(R.string.share_is_saveing));
            showLoadingDialog();
            // When the institute707 preference is set, a toast appears at most once, for the first
            // row whose accessor type is not user. The rows are not changed here and the save
            // continues.
            if(SharedPreference.getBoolean("institute707",false)){
                Five_OwnerAndPermInfo info=null;
                for (Iterator<Five_OwnerAndPermInfo> iterator = ownerAndPermList.iterator(); iterator.hasNext();) {
                    info = iterator.next();
                    if(!"user".equals(info.getAccessortype())){
                        ToastUtils2.showToastSafely(activityContext,R.string.inner_auto_filter_high_level_file);
                        break;
                    }
                }
            }

            apiClient.getInternalLinkTemplate(new OwnerPermApiClient.InnerTemplateCallback() {
                @Override
                public void onSuccess(Five_InnerTemplateInfo internalLinkTemplateInfo) {
                    if(internalLinkTemplateInfo != null){
                        // The fetched template takes the chosen item's document type before it
                        // replaces templateInfo.
                        internalLinkTemplateInfo.doctype = chosenShare.doctype;
                        templateInfo = internalLinkTemplateInfo;
                        submitPermissions();
                    }
                }

                @Override
                public void onFailure(FileInfo error) {
                    // Only this error kind falls back to a fixed template and carries on. Other
                    // failures end the save, showing the error name only when the network is
                    // available.
                    if (error != null && ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == error.kind) {
                        // 未取到模板时使用默认模板
                        Five_InnerTemplateInfo templateInfo = new Five_InnerTemplateInfo();
                        templateInfo.setAllowperm(127);
                        templateInfo.setDefaultperm(71);
                        templateInfo.setLimitexpiredays(false);
                        // With no expiry limit and -1 allowed days, visitors added later get an
                        // end time of -1, which onActivityResult treats as no end time.
                        templateInfo.setAllowexpiredays(-1);
                        templateInfo.setAllowowner(true);
                        templateInfo.setDefaultowner(false);
                        templateInfo.doctype = chosenShare.doctype;
                        // The local templateInfo shadows the field, so the field is assigned
                        // through the outer instance.
                        Five_InnerLinkActivity.this.templateInfo = templateInfo;
                        submitPermissions();
                    } else if (NetworkUtils2.isNetworkAvailable(activityContext)) {
                        cancelLoadingDialog();
                        if (error != null) {
                            ToastUtils2.showToast(activityContext, error.name);
                        }
                    } else {
                        cancelLoadingDialog();
                    }

                }
            });
        }
    }

    /**
     * Cancel leaves without saving; copy places innerLink on the clipboard; the visitor row opens
     * the visitor picker, whose selection returns in onActivityResult.
     */
    @OnClick({R.id.tv_inner_cancel,R.id.tv_inner_save,R.id.tv_inner_copy,R.id.rl_inner_visit})
    public void onClickView(View view){
        switch (view.getId()){
            case R.id.tv_inner_cancel:
                onBackPressed();
                break;
            case R.id.tv_inner_save:
                saveLink();
                break;
            case R.id.tv_inner_copy:
                ClipboardManager cmb = (ClipboardManager) activityContext.getSystemService(CLIPBOARD_SERVICE);
                cmb.setText(innerLink);
                ToastUtils2.showToastSafely(activityContext, R.string.toast_copy_to_internal_clipboard);
                break;
            case R.id.rl_inner_visit:
                startActivityForResult(new Intent(this,Five_AddVisitorsActivity.class)
                ,ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY);
                break;
        }
    }

    /**
     * With a "bundle" extra, reads the link, the item, the template and both entry lists, builds
     * the rows and adapter, and creates the loading dialog and API client from stored login
     * values. Without it, only the link and the item come from plain extras and the no-owner
     * message is shown. On both paths the link field becomes read-only and save starts disabled.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if(intent != null){
            Bundle bundle = intent.getBundleExtra("bundle");
            if(bundle != null){
                innerLink = bundle.getString("innerLink");
                chosenShare = (Five_ANObjectItem) bundle.getSerializable("chooseShare");
                templateInfo = (Five_InnerTemplateInfo) bundle.getSerializable("innerTemplateInfo");
                ownerInfoList = bundle.getParcelableArrayList("ownerInfoList");
                permInfoList = bundle.getParcelableArrayList("permInfoList");
                ll_inner_layout.setVisibility(View.VISIBLE);
                tv_no_owner.setVisibility(View.GONE);
                // Must run after innerLink and chosenShare are set, because convertInheritPath
                // reads both.
                buildOwnerAndPermList();
                adapter = new OwnerPermAdapter(activityContext,ownerAndPermList,templateInfo.getAllowperm());
                lv_inner.setAdapter(adapter);
                adapter.setOnPermActionListener(new OwnerPermAdapter.OnPermActionListener() {
                    @Override
                    public void onItemDelete(Five_OwnerAndPermInfo info) {
                        // The row is removed by object, so the next save's JSON leaves it out;
                        // enabling save lets the removal be sent.
                        ownerAndPermList.remove(info);
                        adapter.notifyDataSetChanged();
                        tv_inner_save.setEnabled(true);
                    }

                    @Override
                    public void onSetPermission(Five_OwnerAndPermInfo info) {
                        Intent intent = new Intent(Five_InnerLinkActivity.this,Five_InnerSetActivity.class);
                        Bundle bundle = new Bundle();
                        // The row's current index goes to the set screen and comes back with its
                        // result, so the list order must stay the same until then.
                        bundle.putInt("index",ownerAndPermList.indexOf(info));
                        bundle.putSerializable("mInnerTemplateInfo",templateInfo);
                        bundle.putSerializable("info",info);
                        intent.putExtra("bundle1",bundle);
                        startActivityForResult(intent,ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY);
                    }

                });
                // loadingDialog and apiClient are only created on this path; saveLink uses both.
                loadingDialog = new LoadingDialog(activityContext);
                apiClient = new OwnerPermApiClient(activityContext,
                        AppPreferences.getUserId(activityContext),
                        AppPreferences.getTokenId(activityContext),
                        AppPreferences.getDomain(activityContext),
                        AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext),
                        AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
            }else{
                innerLink = intent.getStringExtra("innerLink");
                chosenShare = (Five_ANObjectItem) intent.getSerializableExtra("chooseShare");
                ll_inner_layout.setVisibility(View.GONE);
                tv_no_owner.setVisibility(View.VISIBLE);
                // Any size other than -1 shows the file message; -1 shows the folder message.
                if(chosenShare.size != -1){
                    tv_no_owner.setText(R.string.inner_no_file_owner_permission);
                }else{
                    tv_no_owner.setText(R.string.inner_no_folder_owner_permission);
                }
            }
            et_inner_link.setText(innerLink);
            // TYPE_NULL and turning off touch focus keep the link visible but not editable.
            et_inner_link.setInputType(InputType.TYPE_NULL);
            et_inner_link.setFocusableInTouchMode(false);
            tv_inner_save.setEnabled(false);
        }
    }

    @Override
    public View createContentView() {
        // The keyboard stays hidden because the only text field on the screen is read-only.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return View.inflate(activityContext,R.layout.zfive_activity_inner,null);
    }

    @Override
    public void setLoadingText(String text) {
        loadingDialog.setMessage(text);
    }

    @Override
    public void showLoadingDialog() {
        if(null != loadingDialog){
            loadingDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == ActivityCode.CODE_INNERINK_TO_INNERSETACTIVITY && data != null){
            Bundle bundle = data.getBundleExtra("bundle");
            if (bundle != null) {
                tv_inner_save.setEnabled(true);
                Five_OwnerAndPermInfo ownerAndPermInfo = (Five_OwnerAndPermInfo) bundle.getSerializable("info");
                int index = bundle.getInt("index");
                // The owner flag, allow and refuse values and end time from the set screen replace
                // those of the row at the returned index; its ids, name and inherit path are kept.
                ownerAndPermList.get(index).setOwner(ownerAndPermInfo.isOwner());
                ownerAndPermList.get(index).setAllowpermvalue(ownerAndPermInfo.getAllowpermvalue());
                ownerAndPermList.get(index).setRefusepermvalue(ownerAndPermInfo.getRefusepermvalue());
                ownerAndPermList.get(index).setEndtime(ownerAndPermInfo.getEndtime());
                if (!ownerAndPermInfo.isOwner()){
                    // A non-owner row whose allow value equals its refuse value is dropped; for
                    // example, both 0 after every permission is cleared means nothing is left to
                    // send for it.
                    if(ownerAndPermInfo.getAllowpermvalue() == ownerAndPermInfo.getRefusepermvalue()){
                        ownerAndPermList.remove(index);
                    }
                }
                adapter.notifyDataSetChanged();
            }
    }else if( requestCode == ActivityCode.CODE_INNERINK_TO_ADDVISITORSACTIVITY  && data != null){
            // 添加
        ArrayList<Five_Visitor> users=data.getParcelableArrayListExtra("selectors");
        Five_OwnerAndPermInfo info;
        long time= System.currentTimeMillis();
        ArrayList<Five_OwnerAndPermInfo> items=new ArrayList<>();
        boolean iscontain=false;
        for (Five_Visitor user : users) {
            //过滤掉掉本来就有点用户自己的
            iscontain=AppPreferences.getUserId(activityContext).equals(user.visitor_id);
            for (int i = 0; i < ownerAndPermList.size(); i++) {
                info = ownerAndPermList.get(i);
                // A visitor is skipped when it is the signed-in user or already has a row with the
                // same id and an empty inherit path, meaning a direct rather than inherited entry.
                // A visitor that has only inherited rows gets a new direct row.
                if(AppPreferences.getUserId(activityContext).equals(user.visitor_id)||(info.getUserid().equals(user.visitor_id)&& info.getInheritpath().length()==0)){
                    iscontain=true;
                    break;
                }
            }
            if(!iscontain){
                tv_inner_save.setEnabled(true);
                info=new Five_OwnerAndPermInfo();
                info.setUserid(user.visitor_id);
                info.setName(user.visitor_name);
                info.setCsflevel(user.visitor_csflevel);
                if(user.visitor_isdep){
                    info.setAccessortype("department");
                }else if(user.visitor_isorg){
                    info.setAccessortype("organization");
                }else{
                    info.setAccessortype("user");
                }
                info.setInheritpath("");
                info.setOwner(false);
                // New rows take the template's default permission, no refusal, and an empty
                // inherit path.
                info.setAllowpermvalue(templateInfo.getDefaultperm());
                info.setRefusepermvalue(0);
                // End time in milliseconds. With an expiry limit it is capped at 30 days (2592000
                // seconds times 1000): 45 allowed days gives now plus 30 days, and 7 gives now
                // plus 7 × 86400000 ms. Without a limit, -1 days means no end time (-1); any other
                // value adds that many days.
                if(templateInfo.isLimitexpiredays()){
                    if(templateInfo.getAllowexpiredays()>30){
                        info.setEndtime(time+2592000*1000l);
                    }else{
                        info.setEndtime(time+templateInfo.getAllowexpiredays()*24L*60*60*1000);
                    }
                }else{
                    if(templateInfo.getAllowexpiredays() == -1){
                        info.setEndtime(-1);
                    }else{
                        info.setEndtime(time+templateInfo.getAllowexpiredays()*24L*60*60*1000);
                    }
                }
                // A set end time is multiplied by 1000 again, turning milliseconds into
                // microseconds; -1 is kept unchanged as the marker for no end time.
                if(info.getEndtime() != -1)info.setEndtime(info.getEndtime()*1000);
                info.setLight(true);
                items.add(info);
            }
        }

            // New rows are inserted at the top and the list scrolls there. If every visitor was
            // skipped, items is empty and the list is unchanged.
            ownerAndPermList.addAll(0, items);
            adapter.notifyDataSetChanged();
            lv_inner.setSelection(0);//定位第一个
        }
    }

    public String convertInheritPath(String remotePath) {
        int len = remotePath.length();
        String inheritPath = "";
        if(len > 0){
            String localPathTemp = chosenShare.docid.substring("gns://".length());
            String[] localPaths = localPathTemp.split("/");
            String remotePaths = remotePath.substring("gns://".length());
            String[] remotePathsTemp = remotePaths.split("/");
            int internalLinkLength = AppPreferences.getInternalLinkPrefix(activityContext).length();
            String internalLinkTemp = innerLink.substring(internalLinkLength);
            String[] internalLink = internalLinkTemp.split("/");
            for (int i = 0; i < remotePathsTemp.length; i++) {
                if(localPaths[i].equals(remotePathsTemp[i])){
                    inheritPath += "/" + internalLink[i];
                }
            }
            // A length over 1 means at least one segment matched; the leading "/" is dropped
            // before the prefix is added. With no match the result stays "".
            if(inheritPath.length() > 1){
                inheritPath = AppPreferences.getInternalLinkPrefix(activityContext) + inheritPath.substring(1);
            }
        }
        return inheritPath;
    }

    @Override
    public void cancelLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog.cancel();
        }
    }

    /**
     * Shows a titled prompt with a single confirm button; when finish is true, confirming also
     * leaves the screen through onBackPressed.
     */
    public void showPromptDialog(String message,final boolean finish) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activityContext,0,null);
        builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                .setMessage(message);
        builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_button_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish){
                            onBackPressed();
                        }
                    }
                });
        builder.setCanceledOnTouchOutside(true);
        builder.create().show();
    }

}
