/*
 * Holds relative request segments for the server API. Most are written as a resource name plus a
 * method query parameter that selects the operation, for example dir?method=list. None begins with
 * a slash, so resolving one against a base URL that ends in a slash appends it to that base's
 * path. Several names share one value, and the last two use a plain path with no method parameter.
 */
package com.lanmeto.libcommon.global.request;

/**
 * 网络请求URL后缀
 */

public class UrlSegment {

    // 心跳
    public static final String Ping = "ping";
    // 用户信息
    public static final String UserGet = "user?method=get";
    // 用户条款
    public static final String UserAgreed = "user?method=agreedtotermsofuse";
    // 用户认证
    public static final String AuthGetOauthInfo = "auth?method=getoauthinfo";
    // 获取验证码
    public static final String AuthGetVcode = "auth1?method=getvcode";
    // 获取服务器时间
    public static final String AuthServerTime = "auth?method=servertime";
    // 认证多因子
    public static final String AuthGetOauthInfoNew = "auth1?method=getoauthinfo";
    // 获取配置
    public static final String AuthGetConfig = "auth1?method=getconfig";
    // 通关token登录
    public static final String AuthGetByThirdParty = "auth1?method=getbythirdparty";
    // 通过外链分享的数据进行登录
    public static final String AuthGetTextAppInfo = "auth1?method=getextappinfo";
    // 多因子认证
    public static final String AuthValidateSecurityDevice = "auth1?method=validatesecuritydevice";
    // 刷新token
    public static final String AuthRefreshToken = "auth1?method=refreshtoken";
    // 修改密码
    public static final String AuthModifyPassword = "auth1?method=modifypassword";
    // 登出
    public static final String AuthLoginOut = "auth1?method=logout";
    // 撤销token
    public static final String AuthRevokeToken = "auth1?method=revoketoken";
    // 获取配置
    public static final String ConfigGet = "auth1?method=getconfig";

    /**
     * ConfigGet just above repeats AuthGetConfig's value on auth1, while this entry uses the
     * separate config resource.
     */
    public static final String ConfigGetOemConfigBySection = "config?method=getoemconfigbysection";

    // 内链模板
    public static final String InternalLinkTemplate = "perm1?method=getinternallinktemplate";
    // 外链模板
    public static final String ExternalLinkTemplate = "perm1?method=getexternallinktemplate";
    // 获取主机信息
    public static final String RedirectGetHostInfo = "redirect?method=gethostinfo";
    /**
     * Same value as RedirectGetHostInfo, but the two are independent constants, so editing one
     * leaves the other on the old endpoint.
     */
    public static final String HostInfoGet = "redirect?method=gethostinfo";
    // 删除文档
    public static final String DeleteRecycleDoc = "recycle?method=delete";
    // 多部门
    public static final String DepartmentGetRoots = "department?method=getroots";
    /**
     * The department calls share one resource and differ only in the method value.
     */
    public static final String DepartmentGetSubdeps = "department?method=getsubdeps";
    public static final String DepartmentGetSubusers = "department?method=getsubusers";
    public static final String DepartmentSearch = "department?method=search";
    // 设备擦除成功
    public static final String DeviceOnErasesuc = "device?method=onerasesuc";
    // 文件夹相关
    public static final String DirAddTag = "dir?method=addtag";
    /**
     * addtag and addtags are distinct methods one letter apart, so picking the wrong constant
     * calls the other operation; the same holds for the file pair below.
     */
    public static final String DirAddTags = "dir?method=addtags";
    public static final String DirAttribute = "dir?method=attribute";
    public static final String DirCheckWaterMark = "dir?method=checkwatermark";
    public static final String DirCreate = "dir?method=create";
    public static final String DirDeleteTag = "dir?method=deletetag";
    // 文件夹列表
    public static final String DirList = "dir?method=list";
    public static final String DirSize = "dir?method=size";
    // 查看文档类型
    public static final String EntrydocGet = "entrydoc?method=get";
    /**
     * EntrydocGetDoctype and DocType hold the identical string, so either name reaches getdoctype.
     */
    public static final String EntrydocGetDoctype = "entrydoc?method=getdoctype";
    public static final String DocType = "entrydoc?method=getdoctype";
    // 收藏
    public static final String FileCollect = "favorites?method=add";
    public static final String FileCollectCheck = "favorites?method=check";
    public static final String FileCollectList = "favorites?method=list";
    /**
     * Duplicate of FileCollectList; both request favorites?method=list.
     */
    public static final String FavoritesList = "favorites?method=list";
    public static final String FileUnCollect = "favorites?method=delete";
    // 文件文件相关
    public static final String FileAddTag = "file?method=addtag";
    public static final String FileAddTags = "file?method=addtags";
    /**
     * FileAttribute and DirAttribute use the same method name on different resources, so file and
     * folder attributes are separate requests.
     */
    public static final String FileAttribute = "file?method=attribute";
    public static final String FileConvertPath = "file?method=convertpath";
    public static final String FileCopy = "file?method=copy";
    public static final String FileDelete = "file?method=delete";
    public static final String FileDeleteTag = "file?method=deletetag";
    public static final String FileMove = "file?method=move";
    public static final String FileOption = "file?method=osoption";
    /**
     * Download, play info and OSS preview all go through the file resource; only the method value
     * tells them apart.
     */
    public static final String FileOsDownload = "file?method=osdownload";
    public static final String FilePlayInfo = "file?method=playinfo";
    public static final String FilePreviewOss = "file?method=previewoss";
    public static final String FileRename = "file?method=rename";
    // 评价
    public static final String FileGetComment = "file?method=getcomment";
    /**
     * Comment operations also use the file resource rather than a separate one.
     */
    public static final String FileSubmitComment = "file?method=submitcomment";
    public static final String FileDeleteComment = "file?method=deletecomment";
    // 检索
    public static final String Search = "search?method=search";
    public static final String SearchTagSuggest = "search?method=tagsuggest";
    // 消息
    public static final String GetMessage = "message?method=get";
    public static final String ReadMessage = "message?method=read2";
    // 权限
    public static final String Perm2Get = "perm2?method=get";
    /**
     * perm2 is a different resource from perm1, so Perm2Get and PermGet are separate endpoints,
     * not aliases.
     */
    public static final String Perm2Set = "perm2?method=set";
    public static final String PermCheck = "perm1?method=check";
    public static final String PermGet = "perm1?method=get";
    /**
     * PermGetExternalLinkTemplate and PermGetInternalLinkTemplate repeat ExternalLinkTemplate and
     * InternalLinkTemplate above, and PermShareDoc repeats PermGetShareDocConfig.
     */
    public static final String PermGetExternalLinkTemplate = "perm1?method=getexternallinktemplate";
    public static final String PermGetInternalLinkTemplate = "perm1?method=getinternallinktemplate";
    public static final String PermGetShareDocConfig = "perm1?method=getsharedocconfig";
    public static final String PermSet = "perm1?method=set";
    public static final String PermShareDoc = "perm1?method=getsharedocconfig";
    // 上传相关
    public static final String OsCompleteUpload = "file?method=oscompleteupload";
    /**
     * The four upload segments all use the file resource and differ only in the method value.
     */
    public static final String OsEndUpload = "file?method=osendupload";
    public static final String OsInitMultiUpload = "file?method=osinitmultiupload";
    public static final String OsUploadPart = "file?method=osuploadpart";
    // 所有者
    public static final String OwnerCheck = "owner?method=check";
    public static final String OwnerGet = "owner?method=get";
    public static final String OwnerSet = "owner?method=set";
    // 检查权限
    public static final String CheckPermission = "perm1?method=check";
    // 锁操作
    public static final String FileLockInfo = "autolock?method=getlockinfo";
    /**
     * Locking uses the autolock resource; file lock info and folder lock info are two separate
     * methods on it.
     */
    public static final String LockTryLock = "autolock?method=trylock";
    public static final String LockUnLock = "autolock?method=unlock";
    // 文件夹锁信息
    public static final String FolderLockInfo = "autolock?method=getdirlockinfo";
    /**
     * Named Folder but aimed at the dir resource, the same one the Dir constants above use.
     */
    public static final String FolderCopy = "dir?method=copy";
    public static final String FolderDelete = "dir?method=delete";
    public static final String FolderMove = "dir?method=move";
    // 文件元数据
    public static final String MetaData = "file?method=metadata";
    // 外链
    public static final String LinkClose = "link?method=close";
    public static final String LinkDetail = "link?method=getdetail";
    public static final String LinkOpen = "link?method=open";
    public static final String LinkSet = "link?method=set";
    /**
     * Listed in the link block, yet it targets the file resource.
     */
    public static final String FileGetInfoByPath = "file?method=getinfobypath";
    // 回收站
    public static final String RecycleRootList = "managedoc?method=get";
    /**
     * Recycle bin roots come from managedoc, while sub-lists and the other recycle calls use the
     * recycle resource.
     */
    public static final String RecycleSubList = "recycle?method=list";
    public static final String SaveDays = "recycle?method=getretentiondays";
    public static final String RestoreRecycleDoc = "recycle?method=restore";
    public static final String SuggestName = "recycle?method=getsuggestname";
    /**
     * Same value as AuthGetTextAppInfo.
     */
    public static final String TextAppInfo = "auth1?method=getextappinfo";
    // 升级检擦
    public static final String UpdateCheck = "update?method=check";
    /**
     * Uses the method-query form, whereas UpdateDownload7 below reaches its download URL by path.
     */
    public static final String UpdateDownload = "update?method=download";
    //配额信息
    public static final String UserQuota="quota?method=getuserquota";

    /**
     * 7.0 升级检查
     */
    public static final String UpdateCheck7 = "api/deploy-manager/client/version";
    /**
     * The 7.0 update endpoints are plain paths under api/deploy-manager with no query string at
     * all.
     */
    public static final String UpdateDownload7 = "api/deploy-manager/client/download-url";
}
