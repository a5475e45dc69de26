/*
 * Shows the recently opened files stored by HistoryDbHelper in a list, rereading the database and
 * rebuilding the adapter each time the fragment resumes or becomes visible, with a placeholder
 * text when the list is empty. A tap hands the item and the grouped history list to
 * DocumentNavigator.openDocument. openWithPermission and openFile form a second way to open files.
 * A permission check picks either openFile or the online preview screen, and openFile routes by
 * icon type to the picture, audio, video or download-and-open screens, writing the file, from and
 * originalPath extras that Five_VideoPlayActivity reads.
 */
package com.lanmeto.anyshare.zfive.recently.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.download.batch.DocListPresenter;
import com.lanmeto.anyshare.history.adapter.FileListAdapter;
import com.lanmeto.anyshare.history.db.HistoryDbHelper;
import com.lanmeto.anyshare.zfive.customview.DebouncedItemClickListener;
import com.lanmeto.anyshare.zfive.global.ErrorMessageHelper;
import com.lanmeto.anyshare.zfive.global.TransportConfig;
import com.lanmeto.anyshare.zfive.global.UploadHelper;
import com.lanmeto.anyshare.zfive.preview.ui.Five_AudioPlayActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_OtherFileDownOpenActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_FilePreviewOSSActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_PicturePreviewActivity;
import com.lanmeto.anyshare.zfive.preview.ui.Five_VideoPlayActivity;
import com.lanmeto.anyshare.zfive.transport.logic.DownloadManager;
import com.lanmeto.anyshare.zfive.util.DocumentNavigator;
import com.lanmeto.anyshare.zfive.util.FileCacheManager;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.base.BaseActivity;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.FileClient;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.zfive.base.Five_BaseFragment;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;
import com.lanmeto.libcommon.zfive.util.ResourceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class Five_CommonFragment extends Five_BaseFragment implements View.OnClickListener {

    /**
     * Source of the list; created in initData and reused by both refreshes, the click handler and
     * openWithPermission's caller paths through openFile.
     */
    private HistoryDbHelper historyDb;
    /**
     * Holds the loaded list only during a refresh; it is set to null afterwards, and the adapter
     * keeps the list.
     */
    private ArrayList<Five_ANObjectItem> items = new ArrayList<>();
    private TextView tv_nocommonText;
    private ListView lv_common;
    private FileListAdapter fileListAdapter;
    /**
     * Starts the download for files that openFile sends to the download-and-open screen.
     */
    private DocListPresenter docListPresenter;

    @Override
    protected View createView() {
        View view = View.inflate(activity, R.layout.zfive_fragment_common, null);
        lv_common = (ListView) view.findViewById(R.id.lv_common);
        tv_nocommonText = (TextView) view.findViewById(R.id.tv_nocommon_text);
        return view;
    }

    @Override
    protected void initData() {
        // 数据库的操作类
        historyDb = new HistoryDbHelper(context);

        // The tapped item comes from the adapter set at the last refresh, while the grouped
        // history is read again so the navigator receives the full list.
        lv_common.setOnItemClickListener(new DebouncedItemClickListener() {

            public void onDebouncedItemClick(AdapterView<?> parent, final View view,
                                             int position, long id) {
                Five_ANObjectItem item = (Five_ANObjectItem) fileListAdapter.getItem(position);
                try {
                    // Exceptions from reading history or opening the file are printed and
                    // swallowed, so a failed open leaves the list as it is and shows no message.
                    DocumentNavigator.openDocument(context, item, historyDb.getGroupedItems());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        docListPresenter = new DocListPresenter(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次显示之前都要重新读取数据库
        try {
            // A new adapter is built on every refresh, so history changes made while another
            // screen was open appear on return.
            items = historyDb.getGroupedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items.size() > 0) {
            tv_nocommonText.setVisibility(View.GONE);
            fileListAdapter = new FileListAdapter(context, items);
            lv_common.setAdapter(fileListAdapter);
        } else {
            // Clearing the adapter removes stale rows once the history has become empty.
            lv_common.setAdapter(null);
            tv_nocommonText.setVisibility(View.VISIBLE);
        }
        items = null;
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // 每次显示之前都要重新读取数据库
        try {
            // Same reload as onResume, run when the base fragment reports that it is visible.
            items = historyDb.getGroupedItems();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (items.size() > 0) {
            tv_nocommonText.setVisibility(View.GONE);
            fileListAdapter = new FileListAdapter(context, items);
            lv_common.setAdapter(fileListAdapter);
        } else {
            lv_common.setAdapter(null);
            tv_nocommonText.setVisibility(View.VISIBLE);
        }
        items = null;
    }

    /**
     * 携带文件信息启动页面。
     */
    private static void launchWithExtras(Context activity, Intent intent, Five_ANObjectItem item, String from, String originalPath) {
        // Uses the same keys that openFile writes. originalPath is left out when empty, and
        // Five_VideoPlayActivity then does not treat the file as an upload.
        Bundle extras = new Bundle();
        extras.putSerializable("file", item);
        extras.putString("from", from);
        if (!TextUtils.isEmpty(originalPath)) {
            extras.putString("originalPath", originalPath);
        }
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Checks access with permission type 4 first and retries with type 2 on denial. The loading
     * dialog is cancelled on every outcome except a type 4 denial, where it stays open through the
     * type 2 retry.
     */
    private void openWithPermission(final FileApiClient2 fileApiClient, final Five_ANObjectItem item, final int permissionType, final BaseActivity activity, final ArrayList<Five_ANObjectItem> galleryList) {
        fileApiClient.checkPermission(item.docid, permissionType, new FileApiClient2.PermissionCallback() {
            @Override
            public void onSuccess() {
                activity.cancelLoadingDialog();
                // Example: a granted type 4 opens any file through openFile. A granted type 2
                // opens video, audio and images through openFile but records other files in
                // history and sends them to the online preview. Other type values only cancel the
                // dialog.
                if (permissionType == 4) {
                    openFile(context, item, galleryList, null, null);
                } else if (permissionType == 2) {
                    if (item.getDrawable() == R.drawable.icon_video
                            || item.getDrawable() == R.drawable.icon_audio
                            || item.getDrawable() == R.drawable.icon_img) {
                        openFile(context, item, galleryList, null, null);
                    } else {
                        HistoryDbHelper historyDb = new HistoryDbHelper(context);
                        historyDb.insertItem(item);
                        Intent intent = new Intent(context, Five_FilePreviewOSSActivity.class);
                        intent.putExtra("item", item);
                        context.startActivity(intent);
                    }
                }
            }

            @Override
            public void onDenied() {
                if (permissionType == 4) {
                    // 没有权限时改用类型 2 再检查一次
                    openWithPermission(fileApiClient, item, 2, activity, galleryList);
                } else if (permissionType == 2) {
                    activity.cancelLoadingDialog();
                    String toast = String.format(ResourceUtil.getString(R.string.toast_preview_file_no_permission_do_operation, context), item.docname);
                    ToastUtils2.showToast(context, toast);
                }
            }

            @Override
            public void onError(FileInfo failure) {

                activity.cancelLoadingDialog();
                // A null FileInfo falls back to kind 1000 for the error message.
                int kind = (failure != null) ? failure.kind : 1000;
                ErrorMessageHelper.showError(context, kind, item.docname);
                if (failure != null) {
                    int currentType = failure.kind;
                }
            }
        });
    }


    public void openFile(final Context context, final Five_ANObjectItem item, final ArrayList<Five_ANObjectItem> files, final String from, final String originalPath) {
        Intent intent;
        // Only items without a group key are opened; for a grouped item the method does nothing.
        if (item.mGroupKey == null) {
            int drawable = item.getDrawable();
            if (drawable == R.drawable.icon_img) {
                intent = new Intent(context, Five_PicturePreviewActivity.class);
            } else if (drawable == R.drawable.icon_audio) {
                intent = new Intent(context, Five_AudioPlayActivity.class);
            } else if (drawable == R.drawable.icon_video) {
                // Used only to ask the server for play info before opening a video that is neither
                // an upload nor downloaded.
                FileClient playInfoClient = new FileClient(context, AppPreferences.getUserId(context),
                        AppPreferences.getTokenId(context), AppPreferences.getDomain(context),
                        AppPreferences.getStringValue("efast", TransportConfig.DEFAULT_SECURE_PORT, context)
                );
                // This is the inverse of the upload test in Five_VideoPlayActivity.initView: only
                // from equal to upload with a non-empty originalPath skips the lookups.
                if (TextUtils.isEmpty(from) || !"upload".equals(from) || TextUtils.isEmpty(originalPath)) {
                    Five_ANObjectItem item_download = DownloadManager.getInstance().findItem(item);
                    if (item_download == null) {
                        // 网络不可用时不打开
                        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                            return;
                        }
                        final Intent finalIntent = new Intent(context, Five_VideoPlayActivity.class);
                        // The answer only decides which screen opens. onRedirect and onFailure
                        // both open the player, while onStatus opens the online preview instead
                        // when enableWatermark is true. This branch returns before the image list
                        // and extras below are built, because launchWithExtras sets the extras
                        // itself.
                        playInfoClient.getPlayInfo(item.docid, item.otag, null, new FileClient.PlayInfoCallback() {
                            @Override
                            public void onRedirect(String path, String type, int quality, String message) {
                                launchWithExtras(context, finalIntent, item, from, originalPath);
                            }

                            @Override
                            public void onFailure(Exception failure, FileInfo returnMsg) {
                                launchWithExtras(context, finalIntent, item, from, originalPath);
                            }

                            @Override
                            public void onStatus(boolean openPermission, boolean enableWatermark) {
                                if (enableWatermark) {
                                    Intent intent = new Intent(context, Five_FilePreviewOSSActivity.class);
                                    intent.putExtra("item", item);
                                    context.startActivity(intent);
                                } else {
                                    launchWithExtras(context, finalIntent, item, from, originalPath);
                                }
                            }
                        });
                        return;
                    } else {
                        // A downloaded video opens the player, which finds the local copy again
                        // through DownloadManager.
                        intent = new Intent(context, Five_VideoPlayActivity.class);
                    }
                } else {
                    intent = new Intent(context, Five_VideoPlayActivity.class);
                }
            } else {
                Five_ANObjectItem anObjectItem = DownloadManager.getInstance().findItem(item);
                // isUnEncrypted is false only when isDownloading reports the item and the download
                // record's waterMarkType equals the item's. The local copy is opened only in that
                // case.
                boolean isUnEncrypted = !DownloadManager.getInstance().isDownloading(item) || !item.waterMarkType.equals   (DownloadManager.getInstance().findItem(item).waterMarkType);
                if (DownloadManager.getInstance().isDownloading(item) && anObjectItem != null && !isUnEncrypted) {
                    Five_ANObjectItem tempItem = anObjectItem.clone(); // 克隆对象，避免修改影响原对象
                    // For watermark type 2, the clone carries the watermark name into the cache
                    // lookups below, while anObjectItem keeps the original names.
                    if (tempItem.waterMarkType.equals("2")) {
                        tempItem.docname = tempItem.getWaterMarkName();
                        tempItem.display = tempItem.docname;
                    }
                    FileCacheManager fileCache = new FileCacheManager(context);
                    File file_finish = fileCache.getThumbnailFile(tempItem);
                    // These static UploadHelper fields record that a preview is open, the file's
                    // modification time when it was opened, the download record and its document
                    // root, before DocumentNavigator opens the file.
                    UploadHelper.sIsUploading = true;
                    UploadHelper.uploadStartTime = file_finish.lastModified();
                    UploadHelper.currentParentItem = anObjectItem;  // 保存这个当前预览的文件对象
                    UploadHelper.currentPath = new FileCacheManager(context).getDocumentRootPath(tempItem);
                    DocumentNavigator.openLocalFile(context, file_finish);
                    historyDb.insertItem(item);
                    return;
                } else {
                    // Without a matching local copy, the file is downloaded and the
                    // download-and-open screen is started; a failed network check opens nothing.
                    if (!NetWorkCheckUtils.checkBeforeSendReq()) {
                        return;

                    }
                    intent = new Intent(context, Five_OtherFileDownOpenActivity.class);
                    docListPresenter.downloadFile(true, item);
                }
            }

            // 收集图片列表供图片预览使用
            DocumentNavigator.fileList = new ArrayList<>();
            // DocumentNavigator.fileList is replaced rather than appended to and keeps only the
            // image entries of files, in their original order. It is rebuilt on every open, even
            // for audio and other types.
            Iterator<Five_ANObjectItem> it = files.iterator();
            while (it.hasNext()) {
                Five_ANObjectItem tempItem = it.next();
                if (tempItem.getDrawable() == R.drawable.icon_img) {
                    DocumentNavigator.fileList.add(tempItem);
                }
            }

            // Same keys as launchWithExtras, but from is stored even when it is null.
            Bundle extras = new Bundle();
            extras.putSerializable("file", item);
            extras.putString("from", from);
            if (!TextUtils.isEmpty(originalPath))
                extras.putString("originalPath", originalPath);

            intent.putExtras(extras);
            context.startActivity(intent);
        }
    }
}
