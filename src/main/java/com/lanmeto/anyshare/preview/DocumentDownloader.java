/*
 * Saves a shared document into an "AnyShare" folder at the root of external storage. download()
 * runs local checks and asks for storage permission. fetchMetaThenDownload then reads the
 * document's revision and watermark need. If the transport already holds the same item with the
 * same watermark type, the cached file is copied. Otherwise checkDownloadPermission asks the
 * server, and downloadFromServer fetches into the ObjectCache path before copying. All steps run
 * as asynchronous callbacks that read the shared docItem field, and every outcome is reported to
 * the user as a toast.
 */
package com.lanmeto.anyshare.preview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lanmeto.anyshare.R;
import com.lanmeto.libcommon.bean.ANObjectItem;
import com.lanmeto.libcommon.bean.FileInfo;
import com.lanmeto.libcommon.bean.error.ErrorInfo;
import com.lanmeto.libcommon.global.AppConstants;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.global.interf.ConvertCallBack;
import com.lanmeto.libcommon.http.HttpHelper;
import com.lanmeto.libcommon.network.retrofit.ApiException;
import com.lanmeto.libcommon.network.retrofit.Resource;
import com.lanmeto.libcommon.utils.NetWorkCheckUtils;
import com.lanmeto.libcommon.utils.PublicStaticMethod;
import com.lanmeto.libcommon.utils.SdcardFileUtil;
import com.lanmeto.libcommon.utils.SharedPreference;
import com.lanmeto.libcommon.utils.ToastUtils;
import com.lanmeto.libcommon.utils.ValuesUtil;
import com.lanmeto.modulebase.cache.ObjectCache;
import com.lanmeto.modulebase.download.DownloadTaskComponent;
import com.lanmeto.modulebase.module.bean.request.CheckPermissionBean;
import com.lanmeto.modulebase.module.bean.request.MetaDataBean;
import com.lanmeto.modulebase.transport.TransportProviderHolder;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDownloader {
    private Context context;
    /**
     * Set on each download() call and read by every later callback when it runs, so the metadata,
     * permission and download steps all work on whichever item was set most recently.
     */
    private ANObjectItem docItem;

    /**
     * When false, download() stops right after the network and storage checks with the generic
     * save-failure toast; only setEnabled changes it.
     */
    private boolean enabled = true;

    public DocumentDownloader(Context context) {
        this.context = context;
    }

    private void fetchMetaThenDownload() {
        // The empty second argument sends the metadata request without a revision, since the
        // revision is exactly what this call is meant to learn.
        requestMetaData(docItem.docid, "", new ConvertCallBack<FileInfo>() {
            @Override
            public void onSuccess(@NotNull FileInfo data) {
                // The revision becomes otag, which is one of the four keys for the cache path and
                // is also sent to the download component, so it must be set before either is used.
                docItem.otag = data.rev;
                if (data.needDownloadWatermark) {
                    docItem.waterMarkType = "2";
                } else {
                    docItem.waterMarkType = "0";
                }

                boolean canDownload = true;
                // If docid, otag or docname is empty, nothing happens and no message is shown.
                if (TextUtils.isEmpty(docItem.docid) || TextUtils.isEmpty(docItem.otag) || TextUtils.isEmpty(docItem.docname)) {
                    canDownload = false;
                } else if (TransportProviderHolder.getInstance().getTransportProvider().isItemQueued(docItem)
                        && docItem.waterMarkType.equals(TransportProviderHolder.getInstance().getTransportProvider().findItemByTask(docItem).waterMarkType)) {
                    //本地已经下过这个文件
                    File file = ObjectCache.getInstance().getFile(docItem.docid, docItem.doctype, docItem.display, docItem.otag);
                    // Index 1 means the first name clash produces "name(2).ext"; see saveToSdcard.
                    saveToSdcard(file, docItem.docname, docItem.docname, 1);
                    canDownload = false;
                }

                if (canDownload) {
                    checkDownloadPermission();
                }

            }

            @Override
            public void onError(@NotNull ApiException exception) {
                // Two of the known error codes put the display name into the message and one puts
                // the docname; any other code gets the generic save-failure toast.
                switch (exception.errorCode) {
                    case ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS:
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.dialog_download_object_requested_not_exists), docItem.display));
                        break;
                    case ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL://下载文件密级低于文档密级
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.dialog_download_file_level_is_lower_than_doc_classified_evel), docItem.display));
                        break;
                    case ErrorCodeConstants.NO_PERMISSION_DO_OPERATION://没有下载权限
                        ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation), docItem.docname));
                        break;
                    default:
                        ToastUtils.showMessage(R.string.picture_preview_save_fail);
                        break;
                }
            }
        });
    }

    private void downloadFromServer() {
        // buildPath here and getFile in onComplete take the same docid, doctype, display and otag,
        // so the copy step reads the file this download wrote.
        DownloadTaskComponent.getInstance().download(docItem.docid, docItem.otag, ObjectCache.getInstance().buildPath(docItem.docid, docItem.doctype, docItem.display, docItem.otag),
                docItem.waterMarkType, new DownloadTaskComponent.FileDownloadCallBack() {
                    @Override
                    public void onSuccess(@NotNull String filePath) {

                    }

                    @Override
                    public void onProgress(long bytesRead, long contentLength, String filePath) {

                    }

                    @Override
                    public void onException(@Nullable Exception e, @NotNull String filePath) {
                        // Both failure callbacks only show a toast; no copy is attempted.
                        ToastUtils.showMessage(R.string.picture_preview_save_fail);
                    }

                    @Override
                    public void onError(@NotNull ErrorInfo errorInfo) {
                        ToastUtils.showMessage(R.string.picture_preview_save_fail);
                    }

                    @Override
                    public void onComplete() {
                        File file = ObjectCache.getInstance().getFile(docItem.docid, docItem.doctype, docItem.display, docItem.otag);
                        saveToSdcard(file, docItem.docname, docItem.docname, 1);
                    }
                });
    }

    public void download(@NonNull ANObjectItem item) {
        // The clone, not the caller's item, is what later steps read and update with otag and
        // waterMarkType.
        this.docItem = item.clone();

        if (!NetWorkCheckUtils.checkBeforeSendReq()) {
            return;
        }
        if (!SdcardFileUtil.isSDCardAvailable()) {
            ToastUtils.showMessage(ValuesUtil.getString(R.string.toast_download_sdcard_is_not_available));
            return;
        }
        if (!enabled) {
            ToastUtils.showMessage(R.string.picture_preview_save_fail);
            return;
        }
        // The test is case-sensitive and exact, so "a.TIFF" or "a.tif" pass through to the
        // download.
        if (docItem.docname.endsWith(".tiff")) {
            ToastUtils.showMessage(ValuesUtil.getString(R.string.picture_preview_save_format_unsupported));
            return;
        }

        // Write access to external storage is requested because saveToSdcard writes under the
        // external storage root.
        XXPermissions.with(context)
                .permission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}).request(
                new OnPermissionCallback() {
                    //未获得权限，跳转到系统设置
                    @Override
                    public void onDenied(List<String> list, boolean hint) {
                        // On denial the user is sent to the system settings screen instead of the
                        // download going on.
                        PublicStaticMethod.goSystemSetting(context, false, 4);
                    }

                    //已获得权限
                    @Override
                    public void onGranted(List<String> list, boolean hint) {
                        fetchMetaThenDownload();
                    }
                }
        );
    }

    /**
     * Posts the request to the port returned by getEfast. On SUCCESS the body is parsed into a
     * FileInfo, and a parse failure is turned into an ApiException and passed to onError. Any
     * status other than SUCCESS or ERROR leads to no callback.
     */
    private void requestMetaData(String docid, String otag, @NonNull ConvertCallBack<FileInfo> callBack) {
        HttpHelper.defaultBuilder().port(SharedPreference.getEfast()).build()
                .postObject(new MetaDataBean(docid, otag), new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                FileInfo info = new FileInfo(resource.data);
                                callBack.onSuccess(info);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError(ApiException.handleException(e));
                            }


                        } else if (resource.status == Resource.Status.ERROR) {
                            callBack.onError(resource.exception);
                        }

                    }
                });
    }

    /**
     * Asks the server on the getEacp port whether the current user has the given access type on
     * docid. The integer "result" field is returned, and a body without that field raises
     * JSONException, which goes to onError.
     */
    private void checkPermission(String docid, int requiredAccessType, @NonNull ConvertCallBack<Integer> callBack) {
        CheckPermissionBean checkPermissionBean = new CheckPermissionBean(docid, SharedPreference.getUserId(), requiredAccessType);
        HttpHelper.defaultBuilder().port(SharedPreference.getEacp()).build()
                .postObject(checkPermissionBean, new HttpHelper.ResultCallback<String>() {
                    @Override
                    public void onResult(@NonNull Resource<String> resource) {
                        if (resource.status == Resource.Status.SUCCESS) {
                            try {
                                JSONObject jsonObject = new JSONObject(resource.data);
                                int result = jsonObject.getInt("result");
                                callBack.onSuccess(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callBack.onError(ApiException.handleException(e));
                            }

                        } else if (resource.status == Resource.Status.ERROR) {
                            callBack.onError(resource.exception);
                        }

                    }
                });
    }

    private void checkDownloadPermission() {
        checkPermission(docItem.docid, AppConstants.CHECK_PERM_FOR_DOWNLOAD, new ConvertCallBack<Integer>() {
            @Override
            public void onSuccess(@NonNull Integer allow) {
                // A result of 0 is taken as permission granted; any other value shows the
                // no-permission message with the document name.
                if (allow == 0) {
                    downloadFromServer();
                } else {
                    ToastUtils.showMessage(String.format(ValuesUtil.getString(R.string.dialog_download_no_permission_do_operation), docItem.docname));
                }
            }

            @Override
            public void onError(@NonNull ApiException exception) {
                ToastUtils.showMessage(R.string.picture_preview_save_fail);
            }
        });
    }

    /**
     * Copies src to a free name in the AnyShare folder, recursing with a bumped index on clashes.
     * For example, with "report.pdf" and "report(2).pdf" already present, the call with index 1
     * tries "report.pdf", then "report(2).pdf", then writes "report(3).pdf". The suffix is always
     * built from sourceFilename, so names never stack as "report(2)(3).pdf".
     */
    private void saveToSdcard(File src, String targetFilename, String sourceFilename, int index) {
        targetFilename = SdcardFileUtil.getFileName(targetFilename);
        sourceFilename = SdcardFileUtil.getFileName(sourceFilename);

        String dirName = Environment.getExternalStorageDirectory() + File.separator + "AnyShare";
        File imageDir = new File(dirName);
        if (!imageDir.exists()) imageDir.mkdirs();

        String targetPath = dirName + File.separator + targetFilename;
        File targetFile = new File(targetPath);
        // Files without a dot get the number appended at the end, for example "notes" becomes
        // "notes(2)".
        if (targetFile.exists()) {
            int pos = sourceFilename.lastIndexOf('.');
            if (pos > -1) {
                String name = sourceFilename.substring(0, pos);
                name = name + "(" + ++index + ")" + sourceFilename.substring(pos, sourceFilename.length());
                saveToSdcard(src, name, sourceFilename, index);
            } else {
                saveToSdcard(src, sourceFilename + "(" + ++index + ")", sourceFilename, index);
            }

        } else {
            try {
                targetFile.createNewFile();
                // Both streams are closed by try-with-resources. The loop copies 1024-byte chunks
                // and stops when read returns -1.
                try (InputStream inputStream = new FileInputStream(src);
                     FileOutputStream outputStream = new FileOutputStream(targetFile)) {
                    byte buffer[] = new byte[1024];
                    int btyeRead = 0;
                    while (-1 != btyeRead) {
                        btyeRead = inputStream.read(buffer);
                        if (-1 == btyeRead) break;
                        outputStream.write(buffer, 0, btyeRead);
                    }
                }

                targetFile.setLastModified(System.currentTimeMillis());
                Uri uri = Uri.fromFile(targetFile);
                // The media-scanner broadcast makes the new file known to the media store so other
                // apps can list it.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
                context.sendBroadcast(scanIntent);
                ToastUtils.showMessage(R.string.picture_preview_save_success);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                ToastUtils.showMessage(R.string.picture_preview_save_fail);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtils.showMessage(R.string.picture_preview_save_fail);
            }
        }

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
