/*
 * Lets the user upload files that another app hands over into a chosen cloud folder. initView
 * reads the UploadFileInfo list from the launching intent and shows it in a ShareUploadAdapter,
 * whose rename callback edits that same list. It also sets a default destination of the user's own
 * document. Choosing another location opens DestParentActivity and comes back through
 * onActivityResult, which replaces destItem and the shown path. Uploading runs startUpload, which
 * first resolves a missing docid over HTTP, then doUpload, which either hands the data back as an
 * activity result or uploads directly behind a loading dialog.
 */
package com.lanmeto.anyshare.shareupload;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.destparent.ui.DestParentActivity;
import com.lanmeto.anyshare.main.ui.MainActivity;
import com.lanmeto.anyshare.zfive.imgbackup.logic.BackupImgManager;
import com.lanmeto.anyshare.zfive.setting.ui.gesturelock.Five_GestureVerifyActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.transport.logic.UploadManager;
import com.lanmeto.anyshare.zfive.ui.Five_MainActivity;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.upload.UploadFileInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.requestbean.FileGetInfoByPathBean;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.SystemUtil;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.modulebase.constant.IntentConstant;
import com.lanmeto.modulebase.download.UploadComponent;
import com.lanmeto.modulebase.listener.ContinueListener;
import com.lanmeto.modulebase.provider.NetServiceHelperProvider;

import com.alibaba.android.arouter.launcher.ARouter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 上传文件从其他App到本App
 */
public class ShareUploadActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    public ASTextView tv_title;
    @BindView(R.id.share_upload_cancel)
    public ASTextView share_upload_cancel;
    @BindView(R.id.share_upload_save_location)
    public ASTextView share_upload_save_location;
    @BindView(R.id.share_upload_select_other_location)
    public ASTextView share_upload_select_other_location;
    @BindView(R.id.share_upload_upload)
    public ASTextView share_upload_upload;
    @BindView(R.id.share_upload_list)
    public ListView share_upload_list;

    /**
     * Text shown under the title; it is rebuilt from the format resource whenever the destination
     * changes.
     */
    public String saveLocation;
    /**
     * Files to upload, taken from the launching intent and edited in place by renames; it stays
     * null when there is no intent, and then startUpload does nothing.
     */
    public ArrayList<UploadFileInfo> uploadFileInfos;
    /**
     * Destination folder; it starts as the user's own document and is replaced by the folder
     * picked in DestParentActivity.
     */
    public ANObjectItem destItem;

    // 引入NetServiceHelper需要的参数
    @Autowired(name = "/zfive/NetServiceHelper")
    NetServiceHelperProvider netServiceHelper;
    private ShareUploadAdapter adapter;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_share_upload, null);
    }

    @Override
    public void initView() {

        // Injection must run before any click can reach doUpload, because netServiceHelper is only
        // set here.
        ARouter.getInstance().inject(this);

        share_upload_cancel.setOnClickListener(this);
        share_upload_select_other_location.setOnClickListener(this);
        share_upload_upload.setOnClickListener(this);

        tv_title.setText(R.string.share_upload_upload);
        String url = "";
        // The location prefix depends on the running package: that one package gets a fixed scheme
        // label, and any other uses the stored internal link prefix; both end with the stored
        // username.
        if ("com.lanmeto.anysharecloud".equals(activityContext.getPackageName())) {
            url = "AnyShare Cloud://" + SharedPreference.getString("username", "");
        } else {
            url = SharedPreference.getInternalLinkPrefix() + SharedPreference.getString("username", "");
        }
        // The format resource receives the location, for example the prefix followed by a username
        // of user1, and the result is both kept in saveLocation and shown.
        saveLocation = String.format(ValuesUtil.getString(R.string.share_upload_save_location), url);
        share_upload_save_location.setText(saveLocation);

        // 存一个默认的
        destItem = new ANObjectItem();
        // The docid is read from the per-user cache and may be empty; startUpload treats an empty
        // docid as unresolved and fetches it.
        destItem.docid = SharedPreference.getUserdocDocid(SharedPreference.getUserId());
        destItem.docname = SharedPreference.getString("username", "");
        destItem.display = destItem.docname;

        Intent intent = getIntent();
        if (intent != null) {
            // This list is the adapter's backing list, so edits made through it show up in the
            // list view after a refresh.
            uploadFileInfos = intent.getParcelableArrayListExtra("uploadFileInfos");
            adapter = new ShareUploadAdapter(activityContext, uploadFileInfos);
            share_upload_list.setAdapter(adapter);
            // A rename replaces the entry at the same index and refreshes the list; a null name
            // keeps the old one.
            adapter.setRenameCallback((name, index) -> {
                UploadFileInfo info = uploadFileInfos.get(index);
                info.name = name == null ? info.name : name;
                uploadFileInfos.set(index, info);
                adapter.notifyDataSetChanged();
            });
        }

        // With the gesture lock enabled, a verify screen opens on top of this one: the local
        // activity in that version, and the routed one otherwise.
        if (SharedPreference.getLock()) {

            if (SystemUtil.isFiveVersion()) {
                Intent openIntent = new Intent(activityContext, Five_GestureVerifyActivity.class);
                startActivity(openIntent);
            } else {
                ARouter.getInstance().build("/personal/gesture/GestureVerifyActivity").navigation();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == ActivityCode.CODE_SHAREUPLOAD_TO_DESTPARENT) {
            if (intent != null) {
                // The picked folder replaces the destination; if the extra is absent, destItem
                // becomes null and startUpload then does nothing.
                destItem = (ANObjectItem) intent.getSerializableExtra("destParentItem");
                String display = intent.getStringExtra("innerLink");

                // Without an innerLink extra the previous location text stays, even though
                // destItem has changed.
                if (display != null) {
                    saveLocation = String.format(ValuesUtil.getString(R.string.share_upload_save_location), display);
                    share_upload_save_location.setText(saveLocation);
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_upload_cancel:
                // Both leaving paths set these two inherited flags first. The stored
                // share_upload_is_show flag is cleared here on cancel, and on upload only once
                // doUpload is about to run.
                wentToBackground = true;
                resumeCheckPending = true;
                SharedPreference.putBoolean("share_upload_is_show", false);
                onBackPressed();
                break;
            case R.id.share_upload_select_other_location:
                selectOtherLocation();
                break;
            case R.id.share_upload_upload:
                wentToBackground = true;
                resumeCheckPending = true;
                startUpload();
                break;
        }
    }

    public void selectOtherLocation() {
        // The shared primary item list is emptied before the picker opens, and mode value 3 is
        // passed as copyOrCut; the result arrives in onActivityResult under
        // CODE_SHAREUPLOAD_TO_DESTPARENT.
        IntentConstant.Companion.setPrimaryItems(new ArrayList<>());
        Intent intent = new Intent(activityContext, DestParentActivity.class);
        intent.putExtra("copyOrCut", 3);
        startActivityForResult(intent,
                ActivityCode.CODE_SHAREUPLOAD_TO_DESTPARENT);
    }

    public void startUpload() {
        // Nothing happens without a destination or a file list, for example after a picker result
        // that had no destParentItem.
        if (null == destItem || null == uploadFileInfos) {
            return;
        }
        // 如果是有用户文档 docid 的情况下就不要去获取了
        if (destItem.docid.isEmpty()) {
            // The lookup is skipped when the network check fails; otherwise the user's document is
            // looked up using the username as its path.
            if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                return;
            }
            getFileInfoByPath(SharedPreference.getString("username", ""), new ConvertCallBack<ANObjectItem>() {
                @Override
                public void onSuccess(@NonNull ANObjectItem anObjectItem) {
                    // 这下面就是有docid 的了
                    SharedPreference.putBoolean("share_upload_is_show", false);
                    // The resolved docid is cached per user, so initView finds it next time and
                    // this request is skipped.
                    SharedPreference.setUserdocDocid(anObjectItem.docid, SharedPreference.getUserId());
                    destItem.docid = anObjectItem.docid;
                    doUpload(destItem, uploadFileInfos);
                }

                @Override
                public void onError(@NonNull ApiException apiException) {
                    // These three error codes mean the user document cannot be reached, and they
                    // get a fixed message; other errors show the server message only while the
                    // network check still passes.
                    if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == apiException.errorCode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == apiException.errorCode || ErrorCodeConstants.NO_PERMISSION_DO_OPERATION == apiException.errorCode) {
                        ToastUtils.showMessage(R.string.backup_img_userdoc_close);
                    } else {
                        if (NetWorkCheckUtils.checkBeforeSendReq()) {
                            ToastUtils.showMessage(apiException.errorMsg);
                        }
                    }
                }
            });
        } else {
            SharedPreference.putBoolean("share_upload_is_show", false);
            doUpload(destItem, uploadFileInfos);
        }
    }

    /**
     * @Description 获取文件详细信息
     */
    private void getFileInfoByPath(String eachFilePath, @NonNull ConvertCallBack<ANObjectItem> callback) {
        FileGetInfoByPathBean fileGetInfoByPathBean = new FileGetInfoByPathBean(eachFilePath);
        // Posts the request to the port returned by getEfast and turns the string reply into an
        // ANObjectItem for the callback.
        HttpHelper
                .defaultBuilder().port(SharedPreference.getEfast()).build()
                .postObject(fileGetInfoByPathBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                ANObjectItem anObjectItem = new ANObjectItem();
                                // The opt getters fill missing keys with an empty string or 0
                                // instead of throwing, so only a reply that is not valid JSON
                                // reaches the catch.
                                anObjectItem.docid = jsonObject.optString("docid");
                                anObjectItem.docname = jsonObject.optString("name");
                                anObjectItem.otag = jsonObject.optString("rev");
                                anObjectItem.size = jsonObject.optLong("size");
                                anObjectItem.mModified = jsonObject.optLong("modified");

                                callback.onSuccess(anObjectItem);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onError(ApiException.handleException(e));
                            }
                        } else if (resource.status == Resource.Status.ERROR) {
                            callback.onError(resource.exception);
                        }
                    }
                });
    }

    private void doUpload(ANObjectItem destItem, ArrayList<UploadFileInfo> uploadFileInfos) {
        // In this version the upload is not started here: the activity returns the destination and
        // file list as its result and finishes.
        if (SystemUtil.isFiveVersion()) {
            // 确保后台已准备好
            if (netServiceHelper.isNetworkReady()) {
                // 有后台的情况下准备相机备份
                BackupImgManager.getInstance().connect(activityContext);
                // 确保任务已经加载进去了
                DownloadManager.getInstance().bind(activityContext);
                UploadManager.getInstance().bind(activityContext);
            } else {
                // When the network helper is not ready yet, the same three managers are connected
                // later from the connection callback, while the activity still finishes right
                // away.
                netServiceHelper.setConnectionCallback(new NetServiceHelperProvider.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        BackupImgManager.getInstance().connect(activityContext);
                        // 确保任务已经加载进去了
                        DownloadManager.getInstance().bind(activityContext);
                        UploadManager.getInstance().bind(activityContext);
                    }
                });
            }
            Intent intent = new Intent(activityContext, Five_MainActivity.class);
            Bundle uploadData = new Bundle();
            uploadData.putSerializable("destParentItem", destItem);
            // The field is stored here, not the parameter; startUpload passes the field, so both
            // are the same list.
            uploadData.putSerializable("selectdata", this.uploadFileInfos);
            intent.putExtra("selectbundle", uploadData);
            // Both branches finish with result code CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY, but
            // only this one carries the bundle under selectbundle.
            setResult(ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY, intent);
            finish();
        } else {
            // Otherwise the upload runs from here through UploadComponent, with a loading dialog
            // shown from onStart until onError or onComplete.
            UploadComponent.upload(this, destItem, uploadFileInfos, new ContinueListener() {
                @Override
                public void onStart() {
                    setLoadingText(ValuesUtil.getString(R.string.uploading));
                    showLoadingDialog();
                }

                @Override
                public void onError() {
                    // On error the dialog closes but the activity stays open, so the user can try
                    // again.
                    cancelLoadingDialog();
                }

                @Override
                public void onComplete() {
                    cancelLoadingDialog();
                    Intent intent = new Intent(activityContext, MainActivity.class);
                    setResult(ActivityCode.CODE_CLOUDDIASK_TO_SHAREUPLOADACTIVITY, intent);
                    finish();
                }
            });
        }
    }
}
