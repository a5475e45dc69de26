/*
 * Holds the route path strings that ARouter navigation uses to reach the app's activities,
 * fragments and provider services, grouped by module under banner comments. Every value starts
 * with a slash and has at least two segments. By default, ARouter takes the first segment as the
 * route group, so the groups here are main, inner, zfive, recently, comment, login, file, label,
 * share, destparent, personal and transport. A constant only resolves if the target class declares
 * the identical path in its route annotation; otherwise navigation finds no match.
 */
package com.lanmeto.libcommon.global.arouter;

/**
 * Static final String fields with literal values are compile-time constants, so Java copies them
 * into every class that reads them. After changing a path, every module that uses it must be
 * recompiled too, or it keeps the old string.
 */
public class ArouterConstants {
    //------------------------------------ main    start -----------------------------------------//

    public final static String AROUTER_MAIN_APPSTARTACTIVITY = "/main/AppStartActivity"; // app启动页
    /**
     * Shares the main group with the start page and MainProvider, so these three paths must stay
     * unique within that group.
     */
    public final static String AROUTER_MAIN_MAINACTIVITY     = "/main/MainActivity"; // 主页模块
    public final static String AROUTER_MAIN_MAINPROVIDER     = "/main/MainProvider"; // 主页模块服务

    //------------------------------------ main    end -----------------------------------------//


    //------------------------------------ inner   start -----------------------------------------//

    public final static String AROUTER_INNER_INNERLINKACTIVITY = "/inner/InnerLinkActivity"; // 内链页

    //------------------------------------ inner   end -----------------------------------------//


    //------------------------------------ zfive   start -----------------------------------------//

    public final static String AROUTER_FIVE_GESTURE_VERIFY = "/zfive/gesture/Five_GestureVerifyActivity"; // 手势验证
    public final static String AROUTER_FIVE_NETSERVICEHELPER = "/zfive/NetServiceHelper"; // 文档界面，保存datasource提供者
    public final static String AROUTER_FIVE_FIVEPROVIDER = "/zfive/FiveProvider"; // 文档模块服务
    /**
     * The extra main segment is part of the path string only; the route group is still zfive,
     * taken from the first segment.
     */
    public final static String AROUTER_FIVE_MAINACTIVITY = "/zfive/main/Five_MainActivity"; // 文档首页
    //------------------------------------ zfive   end -----------------------------------------//

    //------------------------------------ recently   start -----------------------------------------//
    public final static String AROUTER_RECENTLY_COMMONFRAGMENT= "/recently/CommonFragment"; // 右边文件列表
    //------------------------------------ recently   end -----------------------------------------//

    //------------------------------------ comment start -----------------------------------------//
    public final static String AROUTER_COMMENT_COMMENTACTIVITY = "/comment/CommentActivity"; // 评价页面

    //------------------------------------ comment end -----------------------------------------//

    //------------------------------------ login   start -----------------------------------------//
    public final static String AROUTER_LOGIN                    = "/login/LoginActivity"; // 登录页
    /**
     * Both login screens live in the login group and differ only in the last segment, so the class
     * names in the paths must not collide.
     */
    public final static String AROUTER_ASCLOGIN                 = "/login/AscLoginActivity"; // asc登录页面
    public final static String AROUTER_LOGIN_FORGET_PASSWORD = "/login/ForgetPasswordActivity"; // 忘记密码页
    public final static String AROUTER_LOGIN_SMSVCODE = "/login/SmsVcodeActivity"; // 输入验证码页
    public final static String AROUTER_LOGIN_LOGINPROVIDER = "/login/LoginProvider"; // 登录模块服务

    //------------------------------------ login   end -----------------------------------------//

    //------------------------------------ file    start -----------------------------------------//

    public final static String AROUTER_FILEPREVIEWACTIVITY = "/file/FilePreviewActivity"; // 预览界面
    public final static String AROUTER_FILEPREVIEWOSSACTIVITY = "/file/FilePreviewOSSActivity"; // OSS预览界面
    public final static String AROUTER_UPLOADFILEACTIVITY  = "/file/UploadFileActivity"; // 上传文档界面
    public final static String AROUTER_UPLOADIMAGEACTIVITY = "/file/UploadImageActivity"; // 上传图片界面
    public final static String AROUTER_UPLOADVIDEOACTIVITY = "/file/UploadVideoActivity"; // 上传视频界面
    public final static String AROUTER_UPLOADMUSICACTIVITY = "/file/UploadMusicActivity"; // 上传音频界面
    public final static String AROUTER_UPLOADCAMERAACTIVITY = "/file/UploadCameraActivity"; // 相机拍摄界面
    public final static String AROUTER_FILE_ATTRIBUTEACTIVITY = "/file/AttributeActivity"; // 属性
    /**
     * Declared in the file block, but its path begins with /label, so its route group is label,
     * not file, and the target must declare the path with that first segment.
     */
    public final static String AROUTER_LABEL_LABELACTIVITY = "/label/AddLabelActivity"; //添加标签
    public final static String AROUTER_AUDIOPLAYACTIVITY  = "/file/AudioPlayActivity"; // 音频播放界面
    public final static String AROUTER_VIDEOPLAYACTIVITY  = "/file/VideoPlayActivity"; // 视频播放界面
    public final static String AROUTER_PICTUREPREVIEWACTIVITY = "/file/PicturePreviewActivity";  // 图片预览
    public final static String AROUTER_OTHERFILEDOWNOPENACTIVITY = "/file/OtherFileDownOpenActivity";  //  点击文件下载页面
    /**
     * Like the other file entries, the whole path must match the target's annotation exactly; a
     * case difference in FileListPageActivity would miss the route.
     */
    public final static String AROUTER_FILE_FILELISTPAGE = "/file/FileListPageActivity";  //  文件列表页面
    //------------------------------------ file    end -----------------------------------------//

    //------------------------------------ share    start -----------------------------------------//
    public final static String AROUTER_SHARE_SHAREACTIVITY = "/share/ShareActivity"; // 分享页面
    //------------------------------------ share    end -----------------------------------------//

    //------------------------------------ destparent    start -----------------------------------------//
    public final static String AROUTER_DESTPARENT_DESTPARENTACTIVITY = "/destparent/DestParentActivity";
    //------------------------------------ destparent    end -----------------------------------------//

    //------------------------------------ 个人模块    start -----------------------------------------//
    public final static String AROUTER_PERSONAL_LANGUAGE_SET = "/personal/LanguageSetActivity"; //菜单-语言设置
    /**
     * Points at a fragment; an ARouter fragment route yields an instance to embed rather than
     * starting a screen.
     */
    public final static String AROUTER_PERSONAL_PERSONALFRAGMENT = "/personal/PersonalFragment"; //个人模块-fragement
    /**
     * Differs from AROUTER_FIVE_GESTURE_VERIFY in both group and class segment, so the two gesture
     * verification routes resolve to separate targets.
     */
    public final static String AROUTER_PERSONAL_GESTURE_VERIFY = "/personal/gesture/GestureVerifyActivity"; // 手势验证
    public final static String AROUTER_PERSONAL_SHAREMESSAGEACTIVITY = "/personal/ShareMessageActivity"; // 我的分享消息
    public final static String AROUTER_PERSONAL_SERVICEAGREEMENTACTIVITY = "/personal/ServiceAgreementActivity"; // 服务协议
    public final static String AROUTER_PERSONAL_PRIVACYPOLICYACTIVITY = "/personal/PrivacyPolicyActivity"; // 隐私政策
    /**
     * The path ends in AboutH5 with no Activity suffix; the router compares only the string, not
     * any class name it resembles.
     */
    public final static String AROUTER_PERSONAL_ABOUT_H5 = "/personal/AboutH5"; // 关于 H5
    public final static String AROUTER_PERSONAL_PERSONALPROVIDER = "/personal/PersonalProvider"; // 个人模块服务
    //------------------------------------ 个人模块    end -----------------------------------------//

    //------------------------------------ 同步模块    start -----------------------------------------//
    public final static String AROUTER_TRANSPORT_TRANSPORTFRAGMENT = "/transport/TransportFragment"; // 同步模块
    /**
     * The transport fragment, settings page and service all use the transport prefix, even though
     * the banner calls this module sync.
     */
    public final static String AROUTER_TRANSPORT_BACKUPSETTINGACTIVITY = "/transport/BackupSettingActivity"; // 备份设置页面
    public final static String AROUTER_TRANSPORT_TRANSPORTPROVIDER = "/transport/TransportProvider";// 同步模块服务
    //------------------------------------ 同步模块    end -----------------------------------------//
}
