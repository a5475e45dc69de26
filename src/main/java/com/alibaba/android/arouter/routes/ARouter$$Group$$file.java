/*
 * Fills ARouter's route table for the "file" group, which ARouter$$Root$$app names, with thirteen
 * activity routes. Each entry keys the declared path to its activity class and stores a lowercased
 * copy of the path, the group name, no typed parameters, priority -1 and extra Integer.MIN_VALUE.
 * Keys are in alphabetical order, and the map holds one entry per key, so a repeated path would
 * replace the earlier one.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.lanmeto.anyshare.file.ui.AttributeActivity;
import com.lanmeto.anyshare.file.ui.FileListPageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadCameraActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadFileActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadImageActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadMusicActivity;
import com.lanmeto.anyshare.file.ui.upload.UploadVideoActivity;
import com.lanmeto.anyshare.preview.ui.AudioPlayActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewActivity;
import com.lanmeto.anyshare.preview.ui.FilePreviewOSSActivity;
import com.lanmeto.anyshare.preview.ui.OtherFileDownOpenActivity;
import com.lanmeto.anyshare.preview.ui.PicturePreviewActivity;
import com.lanmeto.anyshare.preview.ui.VideoPlayActivity;

import java.util.Map;

public class ARouter$$Group$$file implements IRouteGroup {
  @Override
  public void loadInto(Map<String, RouteMeta> atlas) {
    atlas.put("/file/AttributeActivity", RouteMeta.build(RouteType.ACTIVITY, AttributeActivity.class, "/file/attributeactivity", "file", null, -1, -2147483648));
    // The audio player and the later preview and video-player routes come from the preview package
    // but use /file paths, so navigating to them loads this group.
    atlas.put("/file/AudioPlayActivity", RouteMeta.build(RouteType.ACTIVITY, AudioPlayActivity.class, "/file/audioplayactivity", "file", null, -1, -2147483648));
    atlas.put("/file/FileListPageActivity", RouteMeta.build(RouteType.ACTIVITY, FileListPageActivity.class, "/file/filelistpageactivity", "file", null, -1, -2147483648));
    atlas.put("/file/FilePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, FilePreviewActivity.class, "/file/filepreviewactivity", "file", null, -1, -2147483648));
    // FilePreviewOSSActivity is a separate route from FilePreviewActivity, so callers choose
    // between them by path.
    atlas.put("/file/FilePreviewOSSActivity", RouteMeta.build(RouteType.ACTIVITY, FilePreviewOSSActivity.class, "/file/filepreviewossactivity", "file", null, -1, -2147483648));
    atlas.put("/file/OtherFileDownOpenActivity", RouteMeta.build(RouteType.ACTIVITY, OtherFileDownOpenActivity.class, "/file/otherfiledownopenactivity", "file", null, -1, -2147483648));
    atlas.put("/file/PicturePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, PicturePreviewActivity.class, "/file/picturepreviewactivity", "file", null, -1, -2147483648));
    // The upload routes (camera, file, image, music, video) come from the upload subpackage; a new
    // upload screen needs its own line here with the same group and a lowercased path.
    atlas.put("/file/UploadCameraActivity", RouteMeta.build(RouteType.ACTIVITY, UploadCameraActivity.class, "/file/uploadcameraactivity", "file", null, -1, -2147483648));
    atlas.put("/file/UploadFileActivity", RouteMeta.build(RouteType.ACTIVITY, UploadFileActivity.class, "/file/uploadfileactivity", "file", null, -1, -2147483648));
    atlas.put("/file/UploadImageActivity", RouteMeta.build(RouteType.ACTIVITY, UploadImageActivity.class, "/file/uploadimageactivity", "file", null, -1, -2147483648));
    atlas.put("/file/UploadMusicActivity", RouteMeta.build(RouteType.ACTIVITY, UploadMusicActivity.class, "/file/uploadmusicactivity", "file", null, -1, -2147483648));
    atlas.put("/file/UploadVideoActivity", RouteMeta.build(RouteType.ACTIVITY, UploadVideoActivity.class, "/file/uploadvideoactivity", "file", null, -1, -2147483648));
    atlas.put("/file/VideoPlayActivity", RouteMeta.build(RouteType.ACTIVITY, VideoPlayActivity.class, "/file/videoplayactivity", "file", null, -1, -2147483648));
  }
}
