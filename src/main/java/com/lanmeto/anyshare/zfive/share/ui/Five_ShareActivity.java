/*
 * Drives the share-link screen for one file. It takes the file and any existing link from the
 * launch intent, keeps a Five_ShareInfo that the platform grid hands to ShareHelper, and shows
 * whether the link is open through a checkbox, a state label and the share section's visibility.
 * Switching the checkbox calls FileShareClient to close the link, or to fetch the external-link
 * template and open the link, then load its details if it already exists. The settings row opens
 * Five_ShareSetActivity, whose result refreshes the link data. The views built in
 * createContentView must exist before initView or any callback touches them.
 */
package com.lanmeto.anyshare.zfive.share.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.share.ShareHelper;
import com.lanmeto.anyshare.download.observer.TaskObserver;
import com.lanmeto.anyshare.zfive.customview.DebouncedItemClickListener;
import com.lanmeto.anyshare.zfive.customview.Five_ASTextView;
import com.lanmeto.anyshare.zfive.customview.Five_FileOperateDialogManager;
import com.lanmeto.anyshare.zfive.customview.LoadingDialog;
import com.lanmeto.anyshare.zfive.customview.manager.Five_ShareInfo;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileShareClient;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_ExternalLinkInfo;
import com.lanmeto.libcommon.zfive.bean.share.Five_LinkInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;
import com.lanmeto.libcommon.zfive.widget.CommonDialog;

/**
 * 文件分享页面
 */
public class Five_ShareActivity extends BaseActivity implements TaskObserver, View.OnClickListener {
    private static final String TAG = "Five_ShareActivity";
    /**
     * The file being shared. It comes from the "file" extra in initView, or from onNewIntent while
     * still null. Its docid keys every link request, its docname and size feed shareInfo, and a
     * size of -1 selects the folder wording in one permission toast.
     */
    private Five_ANObjectItem fileItem;
    private LinearLayout backLayout;
    private Five_ASTextView titleView;
    private Five_ASTextView  shareStateView;
    private CheckBox openLinkCheckBox;
    private RelativeLayout shareSetLayout;
    private LinearLayout shareLayout;
    private GridView shareMenuGrid;
    private ShareMenuAdapter shareMenuAdapter;

    /**
     * The current link as last reported by the intent, the server or the settings screen. Its
     * getIsOpen() drives the switch views, and it is the only field carried across recreation by
     * onSaveInstanceState.
     */
    Five_LinkInfo linkInfo;
    /**
     * Template data from getExternalLinkTemplate, the intent or the settings result; it is passed
     * on unchanged to the settings screen.
     */
    Five_ExternalLinkInfo externalLinkInfo;
    /**
     * Stays null until a link is known, either from the intent, a successful openLink or a
     * successful getLinkDetail. Grid clicks do nothing while it is null.
     */
    private Five_ShareInfo shareInfo;//分享信息

    /**
     * Built in initView around fileItem; the grid listener calls its share method with the chosen
     * platform code.
     */
    private ShareHelper presenter;
    /**
     * Built in initView from the stored user id, token and domain, plus two ports read from
     * preferences with TransportConfig defaults.
     */
    public FileShareClient shareApi;


    /**
     * Created in createContentView; showLoadingDialog and cancelLoadingDialog bracket each network
     * request.
     */
    private LoadingDialog loadingDialog;
    private Five_FileOperateDialogManager shareDialog;
/**
 * Set only from a restored state bundle. When true, initView skips reading the launch intent.
 */
private boolean fromSavedState;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The restored fields must be in place before initView runs, because on this path initView
        // only re-applies the switch state from linkInfo and then returns.
        if(savedInstanceState != null) {

            // These keys must match the ones written in onSaveInstanceState: "saveMessage" for the
            // nested bundle, and "mLinkInfo" and "isSave" inside it.
            Bundle saveState = savedInstanceState.getBundle("saveMessage");
            linkInfo = (Five_LinkInfo) saveState.getSerializable("mLinkInfo");
            fromSavedState=saveState.getBoolean("isSave");
            initView();

        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A file already set is kept, so a new intent only supplies "file" when none is held;
        // linkInfo and the other extras are not reread here.
        if (fileItem == null) {
            fileItem = (Five_ANObjectItem) intent.getSerializableExtra("file");
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The values go into one nested bundle under "saveMessage". Because "isSave" is always
        // written as true, any restore through onCreate takes the fromSavedState path.
        Bundle saveState = new Bundle();
        saveState.putSerializable("mLinkInfo",linkInfo);
        saveState.putBoolean("isSave",true);
        outState.putBundle("saveMessage",saveState);
    }
    /**
     * This writes to titleView and the switch views, so createContentView must have inflated them
     * first. When "linkInfo" is in the intent, "file" must be there too, because the share info
     * reads the file's name and size.
     */
    @Override
    public void initView() {
        if(fromSavedState){
            if(linkInfo!=null){
                updateOpenLinkState(linkInfo.getIsOpen());
            }
            return;
        }
        Intent intent = getIntent();
        if (intent != null) {
            // Each extra may be absent, and then the field stays null.
            fileItem = (Five_ANObjectItem) intent.getSerializableExtra("file");
            externalLinkInfo= (Five_ExternalLinkInfo) intent.getSerializableExtra("externalLinkInfo");
            linkInfo= (Five_LinkInfo) intent.getSerializableExtra("linkInfo");
            // Without a link in the intent, shareInfo stays null, so the share grid ignores clicks
            // until opening the link succeeds.
            if(linkInfo!=null){
                shareInfo=new Five_ShareInfo();
                // The image URL is always empty and the title is the app name. The name and size
                // come from the file, while the URL, end time and password come from the link.
                shareInfo.setImageUrl("");
                shareInfo.setShareUrl(linkInfo.getLink());
                shareInfo.setShareTitle(ResourceUtil.getString(R.string.app_name,activityContext));
                shareInfo.setShareName(fileItem.docname);
                shareInfo.setSize(fileItem.size);
                shareInfo.setEndtime(linkInfo.getEndtime());
                shareInfo.setPassword(linkInfo.getPassword());
            }
            updateTitle();
        }

        // These three objects are built even when the intent is null, in which case the helper
        // receives a null fileItem.
        presenter = new ShareHelper(this, this, fileItem);
        shareDialog = new Five_FileOperateDialogManager(this);
        // Ports are read under the keys "eacp" and "efast". When a key is absent,
        // TransportConfig.DEFAULT_PORT or DEFAULT_SECURE_PORT is used instead.
        shareApi = new FileShareClient(activityContext, AppPreferences.getUserId(activityContext),
                AppPreferences.getTokenId(activityContext),AppPreferences.getDomain(activityContext),
                AppPreferences.getStringValue("eacp", TransportConfig.DEFAULT_PORT, activityContext),
                AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, activityContext));
        // Without linkInfo, the switch views keep whatever state the inflated layout gives them.
        if(linkInfo!=null){
            updateOpenLinkState(linkInfo.getIsOpen());
        }
    }

    @Override
    public View createContentView() {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The layout is inflated with no parent, and this root is what the method returns.
        View view = View.inflate(activityContext, R.layout.zfive_activity_share, null);
        backLayout = (LinearLayout) view.findViewById(R.id.ll_back);
        backLayout.setOnClickListener(this);
        titleView = (Five_ASTextView) view.findViewById(R.id.tv_title);
        shareStateView = (Five_ASTextView) view.findViewById(R.id.tv_share_state);
        openLinkCheckBox = (CheckBox) view.findViewById(R.id.cb_open_link);
        shareSetLayout = (RelativeLayout) view.findViewById(R.id.rl_share_set);
        shareSetLayout.setOnClickListener(this);
        shareLayout = (LinearLayout) view.findViewById(R.id.ll_share);
        shareMenuGrid = (GridView) view.findViewById(R.id.share_menu_gv);
        shareMenuAdapter = new ShareMenuAdapter(this);
        shareMenuGrid.setAdapter(shareMenuAdapter);
        // The debounced listener drops rapid repeat taps, so one tap starts one share.
        shareMenuGrid.setOnItemClickListener(new DebouncedItemClickListener() {
            public void onDebouncedItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A share needs a file, a built shareInfo and the adapter; if any is missing, the
                // tap is ignored.
                if (shareMenuAdapter != null && fileItem != null && shareInfo != null) {
                    // The first value of the adapter item at the tapped position is unboxed as the
                    // platform code. ShareHelper.share receives it with the current shareInfo.
                    int platformCode = (Integer) shareMenuAdapter.getItem(i).first;
                    presenter.share(platformCode, shareInfo);
                }

            }
        });
        loadingDialog = new LoadingDialog(this.activityContext);
        return view;
    }


    private void updateTitle() {
        // The title is left unchanged when there is no file or the file has no name.
        if (fileItem != null) {
            if (fileItem.docname != null) {
                titleView.setText(fileItem.docname);
            }
        }
    }

    /**
     * This is the single place that maps the open flag to the view state. true checks the box,
     * shows the share section and sets the setting_gesture_on label. false unchecks it, hides the
     * section with GONE and sets setting_gesture_off. setChecked does not fire click listeners, so
     * calling this never starts a request.
     */
    private void updateOpenLinkState(boolean isOpen) {
        if (isOpen) {
            openLinkCheckBox.setChecked(true);
            shareLayout.setVisibility(View.VISIBLE);
            shareStateView.setText(ResourceUtil.getString(R.string.setting_gesture_on,activityContext));
        } else {
            openLinkCheckBox.setChecked(false);
            shareLayout.setVisibility(View.GONE);
            shareStateView.setText(ResourceUtil.getString(R.string.setting_gesture_off,activityContext));
        }
    }

    @Override
    public void cancelLoadingDialog() {
        // It tolerates a null dialog, so any callback may call it.
        if (loadingDialog != null)
            loadingDialog.cancel();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings screen's request code is handled. When data comes back, it replaces
        // both link fields whatever the resultCode is.
        if (requestCode == ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY) {
            if(data!=null){
                externalLinkInfo= (Five_ExternalLinkInfo) data.getSerializableExtra("externalLinkInfo");
                linkInfo= (Five_LinkInfo) data.getSerializableExtra("linkInfo");
                // Updates the existing shareInfo in place. Its size keeps the value set in
                // initView.
                shareInfo.setImageUrl("");
                shareInfo.setShareUrl(linkInfo.getLink());
                shareInfo.setShareTitle(ResourceUtil.getString(R.string.app_name,activityContext));
                shareInfo.setShareName(fileItem.docname);
                shareInfo.setEndtime(linkInfo.getEndtime());
                shareInfo.setPassword(linkInfo.getPassword());
                // The switch follows the open flag returned by the settings screen.
                updateOpenLinkState(linkInfo.getIsOpen());
            }



        }

    }
    @Override
    public void onBackPressed() {
        // finish is called after the default back handling.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cb_open_link:
                // A CheckBox toggles itself before its click listener runs, so isChecked() here is
                // the new state. Unchecked means the user wants the link closed, and checked means
                // they want it opened.
                if(NetworkUtils2.isNetworkAvailable(activityContext)) {
                    if (!openLinkCheckBox.isChecked()) {
                        showLoadingDialog();
                        // The loading dialog stays up until closeLink reports back through one of
                        // the two callbacks.
                        shareApi.closeLink(fileItem.docid, new FileShareClient.CloseLinkCallback() {
                            @Override
                            public void onSuccess(Five_LinkInfo linkInfo) {
                                // The returned link replaces the held one, and the switch is
                                // turned off, only if a link was already held.
                                cancelLoadingDialog();
                                //取消分享
                                if (Five_ShareActivity.this.linkInfo != null) {
                                    Five_ShareActivity.this.linkInfo = linkInfo;
                                    updateOpenLinkState(false);
                                }

                            }

                            @Override
                            public void onFailure(FileInfo fileInfo) {
                                cancelLoadingDialog();
                                // If the link no longer exists, the switch is just turned off. If
                                // the file is gone, a toast says so. Any other failure shows the
                                // timeout toast, but only while the network is available.
                                if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHSRE_LINK_NOT_EXISTS_ERROR) {
                                    if (linkInfo != null) {
                                        updateOpenLinkState(false);
                                    }
                                }else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {//文件已经不存在
                                    ToastUtils2.showToastSafely(activityContext, R.string.share_file_or_folder_not_exists);
                                } else {
                                    //其他错误
                                    if (NetworkUtils2.isNetworkAvailable(activityContext))
                                        ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                                }


                            }
                        });
                    } else {
                        showLoadingDialog();
                        // Opening takes a chain of calls. getExternalLinkTemplate runs first, and
                        // its success triggers openLink. An "already exists" failure from openLink
                        // then triggers getLinkDetail.
                        shareApi.getExternalLinkTemplate(new FileShareClient.ExternalLinkTemplateCallback() {
                            @Override
                            public void onSuccess(Five_ExternalLinkInfo externalLinkInfo) {
                                // The template is stored before openLink so that the settings
                                // screen can receive it even if opening fails.
                                Five_ShareActivity.this.externalLinkInfo = externalLinkInfo;

                                shareApi.openLink(fileItem.docid, new FileShareClient.LinkCallback() {
                                    @Override
                                    public void onSuccess(Five_LinkInfo linkInfo) {
                                        cancelLoadingDialog();

                                        // A result of 1 shows a prompt whose OK button turns the
                                        // switch off. The code below still runs at once, storing
                                        // the link and applying its open flag, so the OK press
                                        // later overrides that state.
                                        if (linkInfo != null && linkInfo.getResult() == 1) { //经过用户确认后把界面直接变为关闭状态
                                            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, 0, null);
                                            builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                                                    .setMessage(activityContext.getResources().getString(R.string.share_checking_please_login_web_look));
                                            builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_button_sure),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            updateOpenLinkState(false);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCanceledOnTouchOutside(true);
                                            CommonDialog dialog1 = builder.create();
                                            dialog1.show();
                                        }

                                        Five_ShareActivity.this.linkInfo = linkInfo;
                                        // shareInfo is created on first use, and the file size is
                                        // set only at creation. The remaining fields are
                                        // overwritten on every success.
                                        if (shareInfo == null) {
                                            shareInfo = new Five_ShareInfo();
                                            shareInfo.setSize(fileItem.size);
                                        }
                                        shareInfo.setImageUrl("");
                                        shareInfo.setShareUrl(linkInfo.getLink());
                                        shareInfo.setShareTitle(ResourceUtil.getString(R.string.app_name,activityContext));
                                        shareInfo.setShareName(fileItem.docname);
                                        shareInfo.setEndtime(linkInfo.getEndtime());
                                        shareInfo.setPassword(linkInfo.getPassword());
                                        if (linkInfo != null) {
                                            // After the link data is stored, the switch follows
                                            // the open flag reported by openLink.
                                            updateOpenLinkState(linkInfo.getIsOpen());
                                        }
                                    }

                                    @Override
                                    public void onFailure(FileInfo fileInfo) {
                                        cancelLoadingDialog();
                                        //错误码为403013时，获取分享信息并加载
                                        if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHSRE_LINK_EXISTSED_ERROR) {
                                            shareApi.getLinkDetail(fileItem.docid, AppPreferences.isHttps(activityContext), new FileShareClient.LinkCallback() {
                                                @Override
                                                public void onSuccess(Five_LinkInfo linkInfo) {
                                                    Five_ShareActivity.this.linkInfo = linkInfo;
                                                    if (shareInfo == null) {
                                                        shareInfo = new Five_ShareInfo();
                                                        shareInfo.setSize(fileItem.size);
                                                    }
                                                    shareInfo.setImageUrl("");
                                                    shareInfo.setShareUrl(linkInfo.getLink());
                                                    shareInfo.setShareTitle(ResourceUtil.getString(R.string.app_name,activityContext));
                                                    shareInfo.setShareName(fileItem.docname);
                                                    shareInfo.setEndtime(linkInfo.getEndtime());
                                                    shareInfo.setPassword(linkInfo.getPassword());
                                                    // Here the switch is forced on rather than following
                                                    // the link's open flag.
                                                    if (Five_ShareActivity.this.linkInfo != null) {
                                                        updateOpenLinkState(true);
                                                    }
                                                }

                                                @Override
                                                public void onFailure(FileInfo fileInfo) {
                                                    // Each error code maps to its own toast. Unknown
                                                    // codes show the timeout toast, but only while the
                                                    // network is available.
                                                    if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.NO_PERMISSION_DO_OPERATION) {//只有文件/文件夹 所有者才可以开启分享
                                                        String str = ResourceUtil.getString(R.string.share_no_file_owner_permission,activityContext);
                                                        // Example: a folder item has size -1, so the
                                                        // no-owner toast switches from
                                                        // share_no_file_owner_permission to
                                                        // share_no_folder_owner_permission.
                                                        if (fileItem.size==-1) {
                                                            str = ResourceUtil.getString(R.string.share_no_folder_owner_permission,activityContext);
                                                        }
                                                        ToastUtils2.showToast(activityContext, str);
                                                    }else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {//无开启分享权限
                                                        ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_permission);
                                                    }else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHARE_LINK_NOT_SET_UPLOAD_PERMISSION) {//无权设置
                                                        ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_can_set_permission);
                                                    }else {//其他错误
                                                        if (NetworkUtils2.isNetworkAvailable(activityContext))
                                                            ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                                                    }

                                                }
                                            });
                                        } else if (fileInfo != null &&
                                                (fileInfo.kind == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN||
                                                        fileInfo.kind == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN)) {//分享受限，提示联系管理员
                                            // The message starts as the no-checker text and is
                                            // then chosen per code, so
                                            // CHECK_SECRETS_NO_CONTACT_ADMIN ends up with
                                            // share_checker_no_secrets_please_contact_admin.
                                            String sure = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                                            if (fileInfo.kind == ErrorCodeConstants.NO_CHECKER_CONTACT_ADMIN) {
                                                sure = activityContext.getResources().getString(R.string.share_no_checker_please_contact_admin);
                                            }

                                            if (fileInfo.kind == ErrorCodeConstants.CHECK_SECRETS_NO_CONTACT_ADMIN) {
                                                sure = activityContext.getResources().getString(R.string.share_checker_no_secrets_please_contact_admin);
                                            }

                                            CommonDialog.Builder builder = new CommonDialog.Builder(activityContext, 0, null);
                                            builder.setTitle(activityContext.getResources().getString(R.string.dialog_title_prompt))
                                                    .setMessage(sure);
                                            builder.setNeutralButton(activityContext.getResources().getString(R.string.dialog_button_sure),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            updateOpenLinkState(false);
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.setCanceledOnTouchOutside(true);
                                            CommonDialog dialog1 = builder.create();
                                            dialog1.show();

                                        }else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHARE_LINK_NOT_SET_UPLOAD_PERMISSION) {//无权设置
                                            updateOpenLinkState(false);
                                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_can_set_permission);
                                        } else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS) {//文件已经不存在
                                            updateOpenLinkState(false);
                                            ToastUtils2.showToastSafely(activityContext, R.string.share_file_or_folder_not_exists);
                                        }else if (fileInfo != null && fileInfo.kind == ErrorCodeConstants.SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR) {//无开启分享权限
                                            updateOpenLinkState(false);
                                            ToastUtils2.showToastSafely(activityContext, R.string.share_no_share_permission);
                                        }  else {
                                            //其他错误
                                            if (NetworkUtils2.isNetworkAvailable(activityContext)) {
                                                updateOpenLinkState(false);
                                                ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                                            }
                                        }

                                    }
                                });


                            }

                            @Override
                            public void onFailure(FileInfo fileInfo) {
                                // A failed template fetch only hides the loading dialog. The toast
                                // shown depends on the code, -1001 or -10000, and any other code
                                // shows nothing, while the switch keeps the state the tap gave it.
                                cancelLoadingDialog();
                                if (fileInfo != null && fileInfo.kind == -1001) {//网络错误
                                    ToastUtils2.showToastSafely(activityContext, R.string.network_connect_failure);
                                } else if (fileInfo != null && fileInfo.kind == -10000) {//连接超时
                                    ToastUtils2.showToastSafely(activityContext, R.string.login_config_server_timeout);
                                }
                            }
                        });
                    }
                } else {
                    // With no network, the toggle the tap just made is reversed and no request is
                    // sent. Example: the box was on, the tap turned it off, and this sets it back
                    // on.
                    if (!openLinkCheckBox.isChecked()) {
                        updateOpenLinkState(true);
                    } else  {
                        updateOpenLinkState(false);
                    }
                }

                break;
            case R.id.rl_share_set:
                //进入分享设置界面
                Intent intent = new Intent(activityContext, Five_ShareSetActivity.class);
                intent.putExtra("externalLinkInfo", externalLinkInfo);
                intent.putExtra("linkInfo", linkInfo);
                intent.putExtra("info", fileItem);
                startActivityForResult(intent, ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY);
                break;
            case R.id.ll_back:
                // Closes the screen without passing anything back.
                finish();
                break;
        }
    }


    @Override
    public void setLoadingText(String text) {
        // Assumes createContentView has already created loadingDialog.
        loadingDialog.setMessage(text);
    }

    @Override
    public void showLoadingDialog() {
        // Like cancelLoadingDialog, it does nothing while the dialog has not been created.
        if (loadingDialog != null)
            loadingDialog.show();
    }

}
