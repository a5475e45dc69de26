package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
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
    atlas.put("/file/AudioPlayActivity", RouteMeta.build(RouteType.ACTIVITY, AudioPlayActivity.class, "/file/audioplayactivity", "file", null, -1, -2147483648));
    atlas.put("/file/FilePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, FilePreviewActivity.class, "/file/filepreviewactivity", "file", null, -1, -2147483648));
    atlas.put("/file/FilePreviewOSSActivity", RouteMeta.build(RouteType.ACTIVITY, FilePreviewOSSActivity.class, "/file/filepreviewossactivity", "file", null, -1, -2147483648));
    atlas.put("/file/OtherFileDownOpenActivity", RouteMeta.build(RouteType.ACTIVITY, OtherFileDownOpenActivity.class, "/file/otherfiledownopenactivity", "file", null, -1, -2147483648));
    atlas.put("/file/PicturePreviewActivity", RouteMeta.build(RouteType.ACTIVITY, PicturePreviewActivity.class, "/file/picturepreviewactivity", "file", null, -1, -2147483648));
    atlas.put("/file/VideoPlayActivity", RouteMeta.build(RouteType.ACTIVITY, VideoPlayActivity.class, "/file/videoplayactivity", "file", null, -1, -2147483648));
  }
}
