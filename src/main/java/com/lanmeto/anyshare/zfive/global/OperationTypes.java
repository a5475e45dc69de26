/*
 * String keys that name user operations: file actions, sharing targets, upload sources and
 * settings actions. As interface fields they are implicitly public static final, and callers
 * compare them with equals.
 */
package com.lanmeto.anyshare.zfive.global;

public interface OperationTypes {
    /**
     * Each value is its name in lowercase with underscores, except SHARE_WX_SESSION and
     * SHARE_WX_TIMELINE, whose values add a scene segment.
     */
    String DOWNLOAD = "download";
    String DELETE = "delete";
    String RENAME = "rename";
    String MOVE = "move";
    String SEARCH = "search";
    String CREATE_NEW_FOLDER = "create_new_folder";
    String INNER_LINK = "inner_link";
    String OUTSIDE_LINK = "outside_link";
    String SHARE_WEIBO = "share_weibo";
    String SHARE_QQ = "share_qq";
    String SHARE_WX_SESSION = "share_wx_scene_session";
    String SHARE_WX_TIMELINE = "share_wx_scene_timeline";
    String SHARE_EMAIL = "share_email";
    String SHARE_SMS = "share_sms";

    // 上传
    String UPLOAD_CAMERA_PICTURE = "upload_camera_picture";
    String UPLOAD_FILE = "upload_file";
    String UPLOAD_PICTURE = "upload_picture";
    String UPLOAD_VIDEO = "upload_video";
    String UPLOAD_MUSIC = "upload_music";

    String CHOOSE_ALL = "choose_all";

    String CLEAR_CACHE = "clear_cache";
    String GESTURE_LOCK = "gesture_lock";
    String LOG_OUT = "log_out";
}
