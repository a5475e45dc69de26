/*
 * Shows a file's share-link state and lets the user send the link to a target picked from a grid.
 * initView reads the file and link details from the launching intent, builds a ShareInfo from the
 * link and the file, and shows or hides the share grid according to the link's open flag. Tapping
 * the settings row opens ShareSetActivity for a result, and the link it returns rebuilds shareInfo
 * and the panel. Grid taps go to the ShareHelper presenter with the chosen menu id, and the
 * presenter drives the loading dialog through the BaseCallback methods. linkInfo and a restore
 * flag survive recreation through a nested bundle.
 */
package com.lanmeto.anyshare.share.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.customview.FileOperateDialogManager;
import com.lanmeto.anyshare.customview.manager.ShareInfo;
import com.lanmeto.anyshare.link.share.ShareHelper;
import com.lanmeto.anyshare.callback2.BaseCallback;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.share.ExternalLinkInfo;
import com.lanmeto.libcommon.bean.share.LinkInfo;
import com.lanmeto.libcommon.global.ActivityCode;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.libcommon.widget.ASTextView;
import com.lanmeto.libcommon.widget.LoadingDialog;
import com.lanmeto.libcommon.widget.NoDoubleClickListener;

import com.lanmeto.libcommon.utils.AppManager;

@Route(path = "/share/ShareActivity")
public class ShareActivity extends BaseActivity implements BaseCallback,
        View.OnClickListener{
    private static final String TAG = "ShareActivity";

    /**
     * The item being shared, read from the "file" extra; its docname and size feed the title and
     * shareInfo.
     */
    private ANObjectItem file;

    private LinearLayout llBack;
    private ASTextView tvTitle;
    private ASTextView tvShareState;
    private RelativeLayout rlShareSet;
    private LinearLayout llShare;
    private GridView shareMenuGv;
    /**
     * Shown, updated and cancelled only through the BaseCallback methods at the end of the class.
     */
    private LoadingDialog loadingDialog5;

    private ShareMenuAdapter menuAdapter;
    private ShareHelper presenter;
    /**
     * Stays null until a linkInfo is known, and the grid click handler ignores taps while it is
     * null.
     */
    private ShareInfo shareInfo;

    private FileOperateDialogManager fileOperateDialogManager;
    /**
     * Passed on to ShareSetActivity unchanged and replaced by whatever that screen returns.
     */
    ExternalLinkInfo externalLinkInfo;
    LinkInfo linkInfo;
    /**
     * True only after a restore from saved state, and it makes initView skip reading the intent.
     */
    private boolean isSave;

    /**
     * Leaves the title unchanged when there is no file or the file has no name.
     */
    private void showDocName() {
        if (file != null){
            String docName = file.docname;
            if (docName != null){
                tvTitle.setText(docName);
            }
        }
    }

    /**
     * true shows the share grid container and the "on" label; false uses GONE, so the hidden
     * container also takes no layout space, and shows the "off" label.
     */
    private void updateShareState(boolean isOpen){
        if (isOpen){
            llShare.setVisibility(View.VISIBLE);
            tvShareState.setText(ValuesUtil.getString(R.string.setting_gesture_on));
        } else {
            llShare.setVisibility(View.GONE);
            tvShareState.setText(ValuesUtil.getString(R.string.setting_gesture_off));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY){
            if (resultCode == ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY && data != null) {
                externalLinkInfo = (ExternalLinkInfo)data.getSerializableExtra("externalLinkInfo");
                linkInfo = (LinkInfo)data.getSerializableExtra("linkInfo");
                // Size is set only when shareInfo is first built, so the value from initData stays.
                if (shareInfo == null) {
                    shareInfo = new ShareInfo();
                    shareInfo.setSize(file.size);
                }
                // These fields are rewritten on every result, so shareInfo always follows the
                // latest link returned by the settings screen.
                shareInfo.setImageUrl("");
                shareInfo.setShareUrl(linkInfo.getLink());
                shareInfo.setShareTitle(ValuesUtil.getString(R.string.app_name));
                shareInfo.setShareName(file.docname);
                shareInfo.setEndtime(linkInfo.getEndtime());
                shareInfo.setPassword(linkInfo.getPassword());
                updateShareState(linkInfo.getIsOpen());
            } else if (resultCode == ActivityCode.CODE_SHARELINK_PENDING_REVIEW_ERROR && data != null){
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        finish();
    }
    @Override
    public void onClick(View view) {
        // The settings row passes the current link state and the file, so ShareSetActivity edits
        // what this screen shows; its answer comes back through onActivityResult under the same
        // request code.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.rl_share_set:
                Intent intent = new Intent(activityContext,ShareSetActivity.class);
                intent.putExtra("externalLinkInfo",externalLinkInfo);
                intent.putExtra("linkInfo",linkInfo);
                intent.putExtra("info",file);
                startActivityForResult(intent,ActivityCode.CODE_SHARELINK_TO_SHARESETACTIVITY);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstantState) {
        super.onCreate(savedInstantState);
        // Restore the link info saved before the activity was recreated
        if (savedInstantState != null){
            Bundle saveMessage =  savedInstantState.getBundle("saveMessage");
            this.linkInfo = (LinkInfo) saveMessage.getSerializable("mLinkInfo");
            this.isSave = saveMessage.getBoolean("isSave");
            initView();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (file == null){
            file = (ANObjectItem)intent.getSerializableExtra("file");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Bundle saveMessage = new Bundle();
        saveMessage.putSerializable("mLinkInfo",linkInfo);
        saveMessage.putBoolean("isSave", true);
        outState.putBundle("saveMessage",saveMessage);
    }
    @Override
    public void initView() {
        AppManager.getInstance().addActivity(this);
        if (isSave){
            if (linkInfo != null){
                updateShareState(linkInfo.getIsOpen());
            }
            return;
        }
        Intent intent = getIntent();
        if(intent != null) {
            file = (ANObjectItem)intent.getSerializableExtra("file");
            externalLinkInfo = (ExternalLinkInfo)intent.getSerializableExtra("externalLinkInfo");
            linkInfo = (LinkInfo)intent.getSerializableExtra("linkInfo");
            // shareInfo is built here only when a link was passed. A linkInfo extra then requires a file
            // extra, since file.docname and file.size are read.
            if (linkInfo != null){
                shareInfo = new ShareInfo();
                shareInfo.setImageUrl("");
                shareInfo.setShareUrl(linkInfo.getLink());
                shareInfo.setShareTitle(ValuesUtil.getString(R.string.app_name));
                shareInfo.setShareName(file.docname);
                shareInfo.setSize(file.size);
                shareInfo.setEndtime(linkInfo.getEndtime());
                shareInfo.setPassword(linkInfo.getPassword());
            }
            showDocName();
        }
        // The presenter gets this activity as both context and callback, together with the file
        // being shared.
        presenter = new ShareHelper(this, this, this.file);
        fileOperateDialogManager = new FileOperateDialogManager(this);
        if (linkInfo != null){
            updateShareState(linkInfo.getIsOpen());
        }
    }

    @Override
    public View createContentView() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = View.inflate(activityContext, R.layout.activity_share, null);
        llBack = (LinearLayout) view.findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        tvTitle = (ASTextView) view.findViewById(R.id.tv_title);
        tvShareState = (ASTextView) view.findViewById(R.id.tv_share_state);
        rlShareSet = (RelativeLayout) view.findViewById(R.id.rl_share_set);
        rlShareSet.setOnClickListener(this);
        llShare = (LinearLayout)view.findViewById(R.id.ll_share);
        shareMenuGv = (GridView)view.findViewById(R.id.share_menu_gv);
        menuAdapter = new ShareMenuAdapter(this);
        shareMenuGv.setAdapter(menuAdapter);
        shareMenuGv.setOnItemClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps are dropped until a file and a link-based shareInfo both exist.
                if (menuAdapter == null || file == null || shareInfo == null) {
                    return;
                }
                // The first element of the adapter item is the menu id that ShareHelper uses to
                // pick the share target.
                int menuId = (int)menuAdapter.getItem(i).first;
                presenter.shareTo(menuId, shareInfo);
            }
        });
        loadingDialog5 = new LoadingDialog(activityContext);
        return view;
    }

    @Override
    public void updateLoadingText(String text) {
        // Has no null check, so it relies on createContentView having created the dialog.
        loadingDialog5.setMessage(text);
    }

    /**
     * Shows the loading dialog; cancelLoadingDialog cancels it. The null checks cover calls made
     * before initView has created the dialog.
     */
    @Override
    public void openLoadingDialog() {
        if (loadingDialog5 != null){
            loadingDialog5.show();
        }
    }

    @Override
    public void cancelLoadingDialog() {
        if (loadingDialog5 != null){
            loadingDialog5.cancel();
        }
    }
}
