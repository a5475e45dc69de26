/*
 * Reads the device media store for images and videos changed since a per-user marker kept in
 * AppPreferences, and uses the document service to find, create or rename the album folder used
 * for backup. Each scan runs on a new thread, locks its own shared collection, clears and refills
 * it, then hands that same collection to the callback on the worker thread. The service calls are
 * asynchronous and report their outcomes through the nested callback interfaces, showing toasts
 * for some errors.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanmeto.anyshare.R;
import com.lanmeto.anyshare.zfive.util.ListUtils2;
import com.lanmeto.anyshare.zfive.util.NetworkUtils2;
import com.lanmeto.anyshare.zfive.util.ToastUtils2;
import com.lanmeto.libcommon.docapi.FileApiClient2;
import com.lanmeto.libcommon.docapi.SearchClient;
import com.lanmeto.libcommon.global.ErrorCodeConstants;
import com.lanmeto.libcommon.zfive.bean.DocInfo;
import com.lanmeto.libcommon.zfive.bean.Five_ANObjectItem;
import com.lanmeto.libcommon.zfive.bean.base.FileInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANPictureInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_ANVideoInfo;
import com.lanmeto.libcommon.zfive.bean.upload.Five_UploadFileInfo;
import com.lanmeto.libcommon.zfive.util.AppPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackupMediaScanner {
    public Context context;
    /**
     * Images grouped by the name of their parent directory only, so two directories with the same
     * name in different places share one list. loadPictures fills this map and hands it out.
     */
    private HashMap<String, List<Five_UploadFileInfo>> pictureFolders;
    /**
     * Flat list of videos that loadVideos fills and hands out; the same instance is reused across
     * scans.
     */
    private List<Five_UploadFileInfo> videoList;

    /**
     * Outcome of ensureBackupFolder: onItemReady when the folder was found, onSkip when it is
     * missing and userdocClosed is false, onFailed for every other error.
     */
    public interface BackupCallback {
        void onItemReady(Five_ANObjectItem item);
        void onSkip();
        void onFailed();
    }

    public interface PictureListCallback {
        void onPicturesLoaded(HashMap<String, List<Five_UploadFileInfo>> pictures);
    }

    public interface VideoListCallback {
        void onVideosLoaded(List<Five_UploadFileInfo> videos);
    }

    public interface AlbumTimestampCallback {
        void onTimestamps(ArrayList<String> timestamps);
    }

    /**
     * Outcome of createAlbumFolder; onFolderError may receive null when the failure carries no
     * FileInfo or the reply could not be read.
     */
    public interface FolderCallback {
        void onFolderCreated(Five_ANObjectItem item);
        void onFolderError(FileInfo error);
    }

    public interface SimpleCallback {
        void onComplete();
    }

    /**
     * Both collections are created once here and reused by every later scan, which is why the
     * scans clear them instead of allocating new ones.
     */
    public BackupMediaScanner(Context context) {
        this.context = context;
        pictureFolders = new HashMap<>();
        videoList = new ArrayList<>();
    }

    /**
     * Looks up docId through searchApi and reports the outcome to callback. If the lookup fails
     * with a null FileInfo, or with a code that matches no branch while the device is offline,
     * onFailed is called without a toast.
     */
    public void ensureBackupFolder(SearchClient searchApi, String docId,
                                   boolean userdocClosed, boolean userdocNotOpen,
                                   BackupCallback callback) {
        searchApi.getDocInfoByPath(docId, new SearchClient.ItemCallback() {
            @Override
            public void onSuccess(Five_ANObjectItem object) {
                callback.onItemReady(object);
            }

            @Override
            public void onError(FileInfo dataInfo) {
                if (dataInfo == null) {
                    callback.onFailed();
                    return;
                }

                int errorCode = dataInfo.kind;
                // A missing object is only an error when the user document is closed. In that case
                // the toast text depends on userdocNotOpen; otherwise the caller is told to skip.
                if (ErrorCodeConstants.SEARCH_INNER_OBJECT_NOT_EXIST == errorCode || ErrorCodeConstants.OBJECT_REQUESTED_NOT_EXISTS == errorCode) {
                    if (userdocClosed) {
                        if (userdocNotOpen) {
                            ToastUtils2.showToastSafely(context, R.string.backup_img_no_open_userdoc_close);
                        } else {
                            ToastUtils2.showToastSafely(context, R.string.backup_img_userdoc_close);
                        }
                        callback.onFailed();
                    } else {
                        callback.onSkip();
                    }
                } else if (ErrorCodeConstants.URI_ERROR_OR_METHOD_NO_SUPPORT == errorCode || ErrorCodeConstants.URI_ERROR_OR_API_NO_SUPPORT == errorCode || ErrorCodeConstants.URI_ILLEGAL_PARAMS == errorCode) {
                    ToastUtils2.showToastSafely(context, R.string.backup_img_service_no_support);
                    callback.onFailed();
                } else if (ErrorCodeConstants.USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL == errorCode) {
                    ToastUtils2.showToastSafely(context, R.string.backup_img_folder_create_fail);
                    callback.onFailed();
                } else if (NetworkUtils2.isNetworkAvailable(context)) {
                    ToastUtils2.showToast(context, dataInfo.name);
                    callback.onFailed();
                } else {
                    callback.onFailed();
                }
            }
        });
    }

    /**
     * The map is cleared by the worker thread before it scans. The map handed to an
     * earlier callback is the same instance, so its contents are lost when this runs.
     */
    public void loadPictures(PictureListCallback callback) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The map's lock is held for the whole scan and the callback, so a second
                // concurrent loadPictures waits until the first has delivered its result.
                synchronized (pictureFolders) {
                if (!ListUtils2.isEmpty(pictureFolders)) {
                    pictureFolders.clear();
                }
                ContentResolver resolver = context.getContentResolver();

                String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA
                        , MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED};
                String selection = null;
                // Newest first, so the loop below can stop at the first row older than the marker.
                String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + "  desc";
                Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);

                // Without a cursor the thread ends and the callback is never called.
                if (cursor == null) {

                    return;
                }
                try {
                while (cursor.moveToNext()) {
                    Five_UploadFileInfo anPictureInfo = new Five_ANPictureInfo();
                    long lastModify = AppPreferences.getCurrentTimeMillis(context, AppPreferences.getUserId(context));

                    Long time = Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)));

                    // MediaStore reports DATE_MODIFIED in seconds, so the marker is divided by
                    // 1000 first. For example, a marker of 1700000000500 becomes 1700000000: a row
                    // at 1700000000 is kept, and one at 1699999999 ends the scan, since every
                    // later row is older because of the sort order.
                    if (time < (lastModify / 1000)) {
                        break;
                    }
                    // fileName receives the full path from DATA and filePath receives the display
                    // name; the File built next relies on fileName being the path.
                    anPictureInfo.fileName = cursor.getString((cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                    anPictureInfo.filePath = cursor.getString((cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                    anPictureInfo.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                    File file = new File(anPictureInfo.fileName);
                    File superFile = file.getParentFile();
                    // Only the last segment of the parent is used as the key, e.g.
                    // /sdcard/DCIM/Camera/a.jpg is grouped under Camera.
                    String folderName = superFile.getName();
                    if (!pictureFolders.containsKey(folderName)) {
                        List<Five_UploadFileInfo> list = new ArrayList<>();
                        list.add(anPictureInfo);
                        pictureFolders.put(folderName, list);
                    } else {
                        pictureFolders.get(folderName).add(anPictureInfo);
                    }
                }
                // Reached only after the whole cursor is read. An exception in the loop skips this
                // update and the callback, while finally still closes the cursor.
                AppPreferences.setCurrentTimeMillis(context, AppPreferences.getUserId(context));
                // Runs on the worker thread with the lock still held, so a caller that updates
                // views has to post back to the main thread.
                callback.onPicturesLoaded(pictureFolders);
                } finally {
                cursor.close();
                }
                }
            }
        }).start();
    }

    /**
     * Same scan as loadPictures but for videos: it uses a separate marker selected by the "video"
     * key and a flat list instead of folders, and a null cursor again means no callback. Of the
     * projected columns, only DATA, DISPLAY_NAME, SIZE and DATE_MODIFIED are read.
     */
    public void loadVideos(VideoListCallback callback) throws Exception {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (videoList) {
                if (!ListUtils2.isEmpty(videoList)) {
                    videoList.clear();
                }
                String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.TAGS, MediaStore.Video.Media.DURATION, MediaStore.MediaColumns.DATE_MODIFIED};

                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.
                        EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + "  desc");
                if (cursor == null) {

                    return;
                }
                try {
                while (cursor.moveToNext()) {
                    Five_UploadFileInfo anVideoInfo = new Five_ANVideoInfo();
                    long lastModify = AppPreferences.getCurrentTimeMillis(context, AppPreferences.getUserId(context), "video");

                    Long time = Long.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED)));

                    // Same cutoff as for images: because of the desc sort, the first row older
                    // than the marker ends the loop.
                    if (time < (lastModify / 1000)) {
                        break;
                    }
                    anVideoInfo.fileName = cursor.getString((cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    anVideoInfo.filePath = cursor.getString((cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
                    anVideoInfo.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    videoList.add(anVideoInfo);
                }
                // Only the video marker is updated, so the image and video scans advance
                // independently.
                AppPreferences.setCurrentTimeMillis(context, AppPreferences.getUserId(context), "video");
                callback.onVideosLoaded(videoList);
                } finally {
                cursor.close();
                }
                }
            }
        }).start();
    }

    /**
     * Lists the children of docId and reports one key per child: its name directly followed by
     * clientMtime divided by 1000. For example, name a.jpg with clientMtime 1700000000123 gives
     * a.jpg1700000000. A failed listing reports an empty list, so callers cannot tell it apart
     * from an empty folder.
     */
    public void loadAlbumTimestamps(FileApiClient2 documentApi, String docId,
                                    AlbumTimestampCallback callback) {
        documentApi.listDirectoryItems(docId, new FileApiClient2.ListCallback() {
            @Override
            public void onSuccess(ArrayList<DocInfo> list) {
                ArrayList<String> timestamps = new ArrayList<>();
                for (DocInfo anObjectItem : list) {
                    timestamps.add(anObjectItem.name + (Long) (anObjectItem.clientMtime / 1000));
                }
                callback.onTimestamps(timestamps);
            }

            @Override
            public void onFailure(FileInfo dataInfo) {
                callback.onTimestamps(new ArrayList<String>());
            }
        });
    }

    /**
     * Creates the album folder under the user document id stored for the current user. On success
     * it records the new docid in AppPreferences and builds a directory item for it.
     */
    public void createAlbumFolder(FileApiClient2 documentApi, FolderCallback callback) {
        documentApi.createDir(AppPreferences.getUserdocDocid(context, AppPreferences.getUserId(context)),
                "我的相册",
                1,
                new FileApiClient2.CreateDirCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null) {
                            try {
                                JSONObject dir = new JSONObject(response);
                                // Without "docid" a toast is shown and the error callback gets
                                // null. A JSON error also reports a null error. A null response
                                // produces no callback at all.
                                if (dir.has("docid")) {
                                    // 记录相册id
                                    AppPreferences.setMyimgDocid(context, dir.getString("docid"), AppPreferences.getUserId(context));

                                    Five_ANObjectItem parent = new Five_ANObjectItem();
                                    parent.docid = dir.getString("docid");
                                    parent.docname = "我的相册";
                                    parent.display = "我的相册";
                                    // getLong and getString throw when modified or rev is absent,
                                    // which lands in the catch and reports a null error. The docid
                                    // has already been saved by that point.
                                    parent.modified = dir.getLong("modified");
                                    parent.mModified = parent.modified;
                                    parent.otag = dir.getString("rev");
                                    parent.size = -1;
                                    parent.mIsDirectory = true;
                                    // The parent path is the same user document id the folder was
                                    // created in.
                                    parent.mParentPath = AppPreferences.getUserdocDocid(context, AppPreferences.getUserId(context));
                                    callback.onFolderCreated(parent);
                                } else {
                                    ToastUtils2.showToastSafely(context, R.string.toast_create_newfolder_failure);
                                    callback.onFolderError(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.onFolderError(null);
                            }
                        }
                    }

                    @Override
                    public void onFailure(FileInfo dataInfo) {
                        // A failure with a null FileInfo is reported with a null error.
                        callback.onFolderError(dataInfo);
                    }
                });
    }

    /**
     * Renames docId to 我的相册(2). onComplete fires only on success; a failed rename produces no
     * callback.
     */
    public void createSecondAlbum(FileApiClient2 documentApi, String docId, SimpleCallback callback) {
        documentApi.renameFile(docId, "我的相册(2)",
                2, new FileApiClient2.RenameCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onComplete();
                    }

                    @Override
                    public void onFailure(FileInfo dataInfo) {
                    }
                });
    }
}
