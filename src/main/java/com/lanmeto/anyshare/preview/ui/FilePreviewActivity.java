/*
 * Screen that downloads one file, passed in the "file" intent extra, into the object cache and
 * then lets the user open it with another app. initView fills the header from the item and starts
 * download. The download callback moves the progress bar and, on completion, records the file in
 * the common history and enables the button. The button opens the cached file only after
 * completion, finding it again from the same docid, doctype, display and otag used to build the
 * download path. Leaving the screen cancels the download.
 */
package com.lanmeto.anyshare.preview.ui;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.error.ErrorInfo;
import com.lanmeto.libcommon.global.ShowErrorMsgUtils;
import com.lanmeto.libcommon.utils.OpenFileByDefaultUtils;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.cache2.CommonHistoryStore;
import com.lanmeto.modulebase.download.DownloadTaskComponent;

/**
 * 文件预览页：下载到本地缓存并显示进度，下载完成后用本机应用打开
 */
@Route(path = "/file/FilePreviewActivity")
public class FilePreviewActivity extends BaseActivity {
    @BindView(R.id.tv_title_filename)
    public TextView tv_title_filename;
    @BindView(R.id.iv_fileicon)
    public ImageView iv_fileicon;
    @BindView(R.id.tv_filename)
    public TextView tv_filename;
    @BindView(R.id.pb_download)
    public ProgressBar pb_download;
    @BindView(R.id.tv_filesize)
    public TextView tv_filesize;
    @BindView(R.id.tv_btn)
    public TextView tv_btn;

    private ANObjectItem fileItem;
    private DownloadTaskComponent downloader;
    /**
     * Set only in onComplete; it gates the open action in onClickView.
     */
    private boolean downloaded;

    @Override
    public View createContentView() {
        return View.inflate(activityContext, R.layout.activity_filepreview, null);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // The extra must be present, since every line below dereferences fileItem.
        fileItem = (ANObjectItem) intent.getSerializableExtra("file");
        tv_title_filename.setText(fileItem.docname);
        tv_filename.setText(fileItem.docname);
        tv_filesize.setText(SdcardFileUtil.FormetFileSize(fileItem.size));
        iv_fileicon.setImageResource(fileItem.getDrawable());
        // The button stays disabled until onComplete; an error leaves it disabled, showing the
        // failure text.
        tv_btn.setEnabled(false);
        tv_btn.setText(R.string.preview_downloading);
        downloader = DownloadTaskComponent.getInstance();
        download();
    }

    private void download() {
        // A null otag is passed here as an empty string, while cachePath still uses the raw otag.
        downloader.download(fileItem.docid, fileItem.otag == null ? "" : fileItem.otag, cachePath(), fileItem.waterMarkType,
                new DownloadTaskComponent.FileDownloadCallBack() {
                    @Override
                    public void onComplete() {
                        downloaded = true;
                        pb_download.setProgress(100);
                        new CommonHistoryStore().insert(fileItem);
                        tv_btn.setEnabled(true);
                        tv_btn.setText(R.string.preview_open_with_other_app);
                    }

                    @Override
                    public void onProgress(long current, long total, String speed) {
                        // Guards the division when the total is unknown or zero; for example, 512
                        // of 2048 bytes sets the bar to 25.
                        if (total > 0) {
                            pb_download.setProgress((int) (current * 100 / total));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        ShowErrorMsgUtils.showPreviewErrorMsg(errorInfo.code, fileItem.docname);
                        tv_btn.setText(R.string.preview_download_failed);
                    }

                    @Override
                    public void onException(@Nullable Exception exception, String message) {
                        tv_btn.setText(R.string.preview_download_failed);
                    }

                    @Override
                    public void onSuccess(String waterMarkType) {
                        // The server wants another watermark type than the item carried: fetch again with it.
                        fileItem.waterMarkType = waterMarkType;
                        // Runs the whole download again through this method, so the same callbacks
                        // handle the new attempt.
                        download();
                    }
                });
    }

    private String cachePath() {
        // These arguments must match those given to getFile in onClickView, or the open action
        // would look for a different file.
        return ObjectCache.getInstance().buildPath(fileItem.docid, fileItem.doctype, fileItem.display, fileItem.otag);
    }

    @OnClick({R.id.tv_btn, R.id.ll_back_icon})
    public void onClickView(View view) {
        if (view.getId() == R.id.tv_btn) {
            // Taps before the download has completed do nothing.
            if (downloaded) {
                OpenFileByDefaultUtils.INSTANCE.openFile(activityContext, ObjectCache.getInstance().getFile(fileItem.docid, fileItem.doctype, fileItem.display, fileItem.otag));
            }
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels the running download before finishing, both for the back key and for the back
        // icon, which calls this method.
        downloader.cancel();
        finish();
        overridePreviousTransition();
    }
}
