/*
 * Holds the string keys for user actions on files, links, sharing, uploads and app settings, which
 * other code can compare an action against to decide what to do. As interface fields, each one is
 * implicitly public, static and final.
 */
package com.lanmeto.anyshare.global;

/**
 * 包名：com.lanmeto.anyshare.global
 * 类名：FileAction
 * 描述：自定义的 actions
 */

public interface FileAction {


    /**
     * Every value here is a distinct lowercase key, so one key selects exactly one action.
     */
    String actionDownload = "download";
    String actionDelete = "delete";
    String actionRename = "rename";
    String actionMove = "move";
    String actionSearch = "search";

    //新建文件夹
    String actionCreateNewFolder = "create_new_folder";

    //新增链接
    String actionInnerLink = "inner_link";
    String actionOutsideLink = "outside_link";


    //分享action
    String actionShareWeibo = "share_weibo";
    String actionShareQq = "share_qq";
    String actionShareWxSceneSession = "share_wx_scene_session";
    String actionShareWxSceneTimeline = "share_wx_scene_timeline";
    String actionShareEmail = "share_email";
    String actionShareSms = "share_sms";

    String actionUploadCameraPicture = "upload_camera_picture";
    String actionUploadFile = "upload_file";
    String actionUploadPicture = "upload_picture";
    String actionUploadVideo = "upload_video";
    String actionUploadMusic = "upload_music";

    String actionChooseAll = "choose_all";
    String actionClearCache = "clear_cache";
    String actionGestureLock = "gesture_lock";
    String actionLogOut = "log_out";

}
