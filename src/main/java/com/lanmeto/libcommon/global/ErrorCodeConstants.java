/*
 * Defines the integer codes the app compares against failures, plus two length limits and two
 * message strings. Most codes are six-digit values listed by topic under comment banners rather
 * than sorted, so the only way to see whether a value is already taken is to check the whole class
 * before adding one. A few stand apart: the negatives -1001 and -10000, and 700001 to 700003.
 * Every field is a compile-time constant, so other classes see a changed value only after they are
 * recompiled. Four values are declared under two names each, which matters wherever codes are
 * switched on, as ShowErrorMsgUtils does.
 */
package com.lanmeto.libcommon.global;

public class ErrorCodeConstants {

    /**
     * 1000 is also ErrorCodeEvents.EVENT_NET_DISCONNECTED and
     * MessageConstants.NET_DISCONNECTED_MSG, so a bare 1000 does not tell which set it came from.
     */
    public static final int COMMON_ERROR_CODE  = 1000;
    /**
     * 600001 matches no other constant here and sits outside every banner group.
     */
    public static final int APP_LOGOUT       = 600001;
    //网络断开
    public static final int NET_DISCONNECT = -1001;
    /**
     * Both network codes are negative, so a test such as code < 0 separates them from every other
     * value in this class.
     */
    public static final int CONNECT_TIMEOUT = -10000;

    /*--------------------------------------登录与账号相关---------------------------------------*/
    public static final int INVALID_USER_OR_PASSWORD = 401003;                //用户名或密码错误
    public static final int USER_IS_DISABLED = 401004;                        //用户已经被禁用
    public static final int SYSTEM_ACCOUNT_NOT_ALLOWED_TO_LOGIN_IN = 401006;  //系统管理员用户名不能用于登录
    public static final int DISABLED_OR_PAST_USER = 401001;                   //无效的账号，此用户可能禁用或过期
    public static final int DEVICE_IS_DISABLED =  401009 ;                    //设备被禁用，无法登录。
    public static final int DEVICE_IS_ERASED = 401010;                        //设备已被删除，无法登录。
    public static final int ACCOUNT_BINDED_WITH_OTHER_DEVICE = 401011;        //该设备已与其他账号绑定
    public static final int ACCOUNT_HAS_BEEN_LOCKED = 401020;
    public static final int license_not_actived = 401021;
    public static final int ACCOUNT_IP_LIMITED = 401031;
    public static final int ACCOUNT_HAS_BEEN_LOCKED_SECRET = 401032;
    public static final int ADEVICE_ANDROID_IS_LIMITED = 401033;
    public static final int NET_CHANGE_PLEASE_RELOGIN = 401036;
    public static final int PASSWORD_IS_INITIAL = 401017;
    public static final int UNABLE_TO_UPDATE_DEFAULT_PASSWORD = 401035;
    /**
     * 401038 is declared again as INPUT_VCODE_IS_INVALID, and Java rejects two case labels with
     * the same value, so one switch can name only one of them.
     */
    public static final int SMS_AUTH_VCODE_EXPIRED = 401038;
    /**
     * 401039 is shared with SMS_AUTH_VCODE_ERROR, under the same one-label-per-switch rule.
     */
    public static final int INPUT_VCODE_IS_ERROR = 401039;
    public static final int SMS_AUTH_NOT_BIND_PHONE = 401058;
    public static final int DYNAMIC_PASSWORD_SERVER_EXCEPTION = 401059;
    /**
     * 401061 to 401063 are consecutive; the related not-configured case is 404030, declared
     * further down.
     */
    public static final int DYNAMIC_PASSWORD_ERROR = 401061;
    public static final int DYNAMIC_PASSWORD_EXPIRED = 401062;
    public static final int DYNAMIC_PASSWORD_ERROR_MORE = 401063;

     /*--------------------------------------密码相关---------------------------------------*/
    public static final int PASSWORD_EXPIRE = 401012;                         //密码已过期
    /**
     * 401012 to 401016 run in sequence, filling the gap that the login codes above leave between
     * 401011 and 401017.
     */
    public static final int PASSWORD_NOT_SAFE = 401013;                       //密码不安全。不能包含用户名，密码长度为6-20位，必须包含字母和数字
    public static final int UNUSEFUL_COMMOM_PASSWORD = 401014;                //不能使用常用密码
    public static final int UNUSEFUL_STRONG_PASSWORD = 401015;                //不能使用六位连号、重复或拼音三连的密码
    public static final int UNABLE_TO_UPDATE_PASSWORD = 401016;               //不能修改为的旧密码

    /*---------------------------------------SMS短信验证码enum----------------------------------------*/
    public static final int EMS_NOT_BIND = 401054;
    public static final int SMS_NOT_BIND = 401055;
    public static final int INPUT_VCODE_IS_EMPTY = 401037;
    /**
     * Holds the same value as SMS_AUTH_VCODE_EXPIRED, so testing either name matches the same
     * response.
     */
    public static final int INPUT_VCODE_IS_INVALID = 401038;


    /*------------------------------------------PhoneverifyCode rror code --------------------------------------*/

    public static  final int SMS_AUTH_VCODE_SEND_FAILED = 401046;             //验证码发送失败
    public static final int  SMS_AUTH_VCODE_ERROR = 401039;                   //验证码错误。
    /**
     * The SMS-service codes span 401046, 401064, 404028, 404029 and 404031, so no single range
     * test covers them all.
     */
    public static final int  SMS_AUTH_SERVER_NOT_SET = 404029;                //短信服务未配置
    public static final int  SMS_AUTH_SERVER_ERROR = 401064;                 //短信服务功能异常 |

    /*---------------------------------------------WorkMuster enum----------------------------------------*/
    public static final int  CHECK_SECRETS_NO_CONTACT_ADMIN = 403107;       //密级不对，需联系管理员解决
    public static final int  SMS_AUTH_VCODE_ERROR_MORE = 401056;            //验证码错误次数超过限制。
    public static final int  ADMIN_IDCARD_UNENABLE = 401051;                //管理员账号不支持身份证录入
    public static final int  SMS_AUTH_VCODE_PHONRNUMBER_CHANGED = 401060;   //请求验证码和提交验证码时手机号不一致

    public static final int  SMS_AUTH_SERVER_EXCEPTION  =  404028;          //短信认证服务器异常
    public static final int  SMS_AUTH_SERVER_NOT_AVAILABLE  =  404031;     //短信认证服务器不可用

    public static final int DOWNLOAD_FAILED_EXCEEDED_LIMIT = 403153;     //  403153     已超过该合同最大下载次数，无法下载
    public static final int ONLY_OWNER_HAVE_PERMISSION = 403003;          // 仅文档拥有者拥有权限
    /**
     * ShowErrorMsgUtils maps 403002 to a no-permission preview message with the file name
     * formatted in.
     */
    public static final int NO_PERMISSION_DO_OPERATION = 403002;          // 用户对于该文档无权限

    public static final int  DYNAMIC_PASSWORD_SERVER_NOT_SET = 404030;   //动态口令服务未配置
    /**
     * Also mapped there, to a classification-level message that includes the file name.
     */
    public static final int  USER_CLASSIFIED_LEVEL_IS_LOWER_THAN_DOC_CLASSIFIED_EVEL = 403065;

    /*-------------------------------------------File Manager error code--------------------------------------*/
    public static final int ASC_DOC_AUTHOR_NOT_REALNAME_AUTH = 403180;    //文档拥有者未实名认证。
    public static final int ASC_USER_NOT_REALNAME_AUTH = 403179;          //创建者未实名认证。
    public static final int OPEN_IN_OUT_NETWORK_EXCHANGE = 403155;        //对象涉及数据交换网（或外网）共享对象，无法打开
    /**
     * 430106 is the only value here starting with 430, so a search for 403 prefixes misses it.
     */
    public static final int GET_EXT_APP_FAILED = 430106;              //获取外部应用地址失败

    public static final int LARGE_FILE_TRANSFER_LIMITED = 403070;         // 大文件传输受限
    public static final int SERVICE_QUOTA_IS_NOT_ENOUGH = 403104;         // 服务配额不够
    public static final int  COMMENT_FUNCTION_NOT_OPEN = 403142;           // 评论功能未开启
    public static final int  COMMENT_FUNCTION_NOT_OPEN_DELETE = 403143;        //评论功能未开启
    public static final int  FILE_IS_PENDING_REVIEW = 403105;              // 文件正在审核
    public static final int  NO_OPEN_USER_SHARE_NO_PERM = 403162;          // 对象如果做为内网穿透个人共享文件，用户无内网穿透共享此对象的权限，无法打开
    public static final int  NO_OPEN_GROUP_SHARE_NO_PERM = 403163;         // 对象如果做为内网穿透组共享文件，组无内网穿透共享此对象的权限，无法打开
    public static final int  NO_SET_USER_SHARE_NO_PERM = 403164;           // 用户无内网穿透设置此对象权限的权限
    public static final int  NO_SET_GROUP_SHARE_NO_PERM = 403165;           // 对象如果做为内网穿透组共享文件，用户无内网穿透设置共享此对象的
    /**
     * The lock codes 403031 to 403033 are consecutive; the two related update refusals, 403175 and
     * 403176, are far away in value.
     */
    public static final int  FILE_IS_LOCKED = 403031;                       // 文件已经被锁定
    public static final int  FILE_IS_NO_LOCKED = 403032;                    // 文件没有锁定
    public static final int  FILE_IS_NOT_UNLOCKED = 403033;                   // 已经被其他用户锁定，无法解锁文件
    public static final int  FILE_IS_OBJECTIVE_LOCKED = 403175;             // 目标已经被其他用户锁定，无法被更新
    public static final int  FILE_IS_SOURCE_LOCKED = 403176;             // 文件已经被其他用户所锁定，无法被更新

    /**
     * 匹配到的设置过的密码规则和传进来的密码不匹配
     */
    public static final int AUTH_CONFIG_ERROR = 401066;                       //密码不符合密码规则。

    /**
     * 第三方插件导入失败
     */
    public static final int THIRD_PLUGIN_IMPORT_FAIL = 401067;

    /**
     * anyshare error
     */
    public static final int DESTINATION_OBJECT_REQUESTED_NOT_EXISTS = 404013;//当前目录不存在：404013
    public static final int DESTINATION_OBJECT_REQUESTED_NO_OPERATE_PRRISSION = 403056; // 无目标对象操作权限
    /**
     * 400012 sits with the 4000xx codes, where 400001 and 400002 are each declared twice further
     * down.
     */
    public static final int NAME_CANNOT_CONTAIN_ANY_OF_THE_FOLLOWING_CHARACTERS = 400012; // 名称不能包含以下任何字符
    public static final int INCORRECT_OBJECT_TYPE = 403015;             //無效的对象类型
    public static final int SMTP_INTERNAL_ERROR = 500001;
    public static final int ADD_DATA_BLOCK_TO_THE_COMPLETED_FILE_VERSION_IS_NOT_ALLOWED = 403014;
    public static final int DOWNLOAD_UNCOMPLETED_FILE_VERSION_IS_NOT_ALLOWED = 403018;
    public static final int EVFS_ERR_UPLOAD_FILE_VERSION_CONFLICT = 403203;                    // 文件版本与数据库的不一致  上传文件版本号冲突
    /**
     * The share-link codes span 404008, 403013, 400011, 400010 and 403063, so no single prefix
     * identifies them.
     */
    public static final int SHSRE_LINK_NOT_EXISTS_ERROR = 404008;           //指定的共享链接不存在
    public static final int SHSRE_LINK_EXISTSED_ERROR = 403013;             //指定的共享链接已经存在
    public static final int SHSRE_LINK_DATE_LIMIT_PASS_ERROR = 400011;      //共享链接有效期必须是未来的时间
    public static final int SHSRE_LINK_DATE_LIMIT_BELOW_ERROR = 400010;     //共享链接有效必须超过１分钟
    public static final int SHSRE_LINK_NOT_SHARE_PERMISSION_ERROR = 403063;     //没有共享权限
    /**
     * MessageConstants has a like-named INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS_MSG with the value
     * 1011, unrelated to 404027, so any mapping between the two must be written out.
     */
    public static final int INSUFFICIENT_SYSTEM_RESOURCES_TO_ACCESS = 404027;   //由于某些系统资源原因，无法提供对象。比如系统没有高级厍

    /**
     * The same-name conflict codes are consecutive, 403039 to 403041.
     */
    public static final  int EXIST_SAME_TYPE_AND_SAME_NAME_FILE = 403039;          //存在同类型、同名对象
    public static final  int EXIST_SAME_TYPE_NAME_FILE_BUT_NO_EDIT_PERMISSION = 403040;
    public static final  int EXIST_DIFFERENT_TYPE_AND_SAME_NAME_FILE = 403041;

    /**
     * 700003, together with 700001 and 700002 below, makes up the only 700xxx values.
     */
    public static final int FILE_NOT_EXIST = 700003;

    /**
     * Comparing a message against this text with equals is exact and case sensitive.
     */
    public static final String  FILE_NAME_TOO_LONG_EXCEPTION = "File name too long";
    /**
     * 255 is a length limit, not a code; FILE_NAME_TOO_LONG below is the code that
     * ShowErrorMsgUtils turns into its name-too-long preview text.
     */
    public static final int FILE_NAME_MAX_LENGTH = 255;
    public static final int FILE_NAME_TOO_LONG = 700001;


    public static final String FILE_PATH_TOO_LONG_EXCEPTION = "File path too long";
    public static final int FILE_PATH_TOO_LONG = 700002;
    /**
     * 4095 is the path limit; FILE_PATH_TOO_LONG above gets the path-too-long preview text there.
     */
    public static final int FILE_PATH_MAX_LENGTH = 4095;

    /**
     * 403001 differs from SERVICE_QUOTA_IS_NOT_ENOUGH at 403104, so covering both quota cases
     * means testing both values.
     */
    public static final int QUOTA_IS_NOT_ENOUGH = 403001;            //空间配额不足。

    /**
     * ShowErrorMsgUtils answers 404006 with an object-not-found preview message naming the file.
     */
    public static final  int OBJECT_REQUESTED_NOT_EXISTS = 404006;
    /**
     * 400001 is also URI_ILLEGAL_API below, so only one of the two names may label a case in one
     * switch.
     */
    public static final  int WATERMARK_MAKE_SERVER_NOTVALID = 400001;
    /**
     * ShowErrorMsgUtils answers 403205 with a fixed try-later virus-scan message that leaves out
     * the file name.
     */
    public static final  int ANTIVIRUS_CODE = 403205;
    /**
     * 上传文件大小超过限制
     */
    public static final int  CHECK_UPLOAD_FILE_SIZE_ERROR = 403059;
    /**
     * 超过匿名用户最大访问时间
     */
    public static final int SHARE_LINK_OVER_SET_LIMIT_TIME = 403150;

    /**
     * 超过特定用户最大访问权限
     */
    public static final int SHARE_NO_USER_DOC_PERMISSION = 403156;
    /**
     * The user and group variants take the adjacent values 403156 and 403157.
     */
    public static final int SHARE_NO_GROUP_DOC_PERMISSION = 403157;


    /**
     * 匿名用户需要设置密码
     */
    public static final int SHARE_LINK_PASSWORD_NO_SET = 403151;

    /**
     * 超过匿名用户最大权限
     */
    public static final int SHARE_LINK_OVER_SET_PERMISSION = 403148;

    /**
     * 超过特定用户最大权限
     */
    public static final int INNER_OVER_SET_PERMISSION = 403146;

    /**
     *  上传文件大小为0，不允许上传
     */
    public static final int SHARE_LINK_NOT_SET_UPLOAD_PERMISSION = 400002; // 不允许上传0字节文件


    /**
     * 超过匿名用户最大访问时间
     */
    public static final int SHARE_LINK_OVER_SET_LIMIT_DATE = 403149;

    /**
     * 超过特定用户最大访问时间
     */
    public static final int INNER_OVER_SET_LIMIT_DATE = 403147;
    /**
     * 文件标签已满
     */
    public static final int FILE_TAG_LIMIT = 403092;  // "当前目录文件标签超过数量限制！
    public static final int FILE_TAG_EXIST = 403093;   // 该标签名称已存在，请检查后重新创建
    public static final int NO_CHECKER_CONTACT_ADMIN = 403094;  // 当前目录管理员暂不可用，请联系管理员配置或设定时间没有达到

    /**
     * 客户端下载最新安装包出错
     */
    public static final int CLIENT_UPDATE_CANT_FIND_PACKAGE = 404016;

    /**
     * Only 503005 and 503006 use the 503 prefix; FILE_ADDING_WATERMARK holds 503005 a few lines
     * down.
     */
    public static final int START_ADDING_WATERMARK = 503006;                     //开始添加水印
    public static final int ONLINE_PLAY_FAIL_FORMAT_UNSUPPORT = 403047;
    /**
     * Neither 501002 nor 400003 appears in ShowErrorMsgUtils, so a preview failing with either
     * shows the default text.
     */
    public static final int URI_ERROR_OR_API_NO_SUPPORT = 501002;      //URI地址错误或不支持该接口
    public static final int URI_ERROR_OR_METHOD_NO_SUPPORT = 400003;  //URI地址错误或不支持该方法
    public static final int URI_ILLEGAL_API = 400001;   //非法API
    public static final int FILE_ADDING_WATERMARK = 503005;             //正在添加水印
    /**
     * 400002 is also SHARE_LINK_NOT_SET_UPLOAD_PERMISSION; since ShowErrorMsgUtils maps this value
     * to its damaged-file text, both names end up there.
     */
    public static final int URI_ILLEGAL_PARAMS = 400002; //非法参数

    /**
     * 403024 has no case in ShowErrorMsgUtils and falls to the default text, unlike 403023 and
     * 403027 next to it, which get picture-preview messages.
     */
    public static final int SEARCH_INNER_OBJECT_NOT_EXIST = 403024;
    public static final int PICTURE_PREVIEW_LARGE_FAIL = 403023;
    public static final int PICTURE_PREVIEW_FORMAT_FAIL = 403027;

    /**
     * The SMTP codes 404020 to 404023 are consecutive, while SMTP_INTERNAL_ERROR is 500001.
     */
    public static final int SMTP_RECIPIENT_MAIL_ILLEGAL = 404020;
    public static final int SMTP_SERVER_NOT_SET = 404021;
    public static final int SMTP_SEND_FAILED = 404022;
    public static final int SMTP_SERVER_NOT_AVAILABLE = 404023;           //邮件服务器不可用


    public static final int NOT_COPY_FILE_TO_WATERMARK_DOCUMENT_LIBRARY = 403168;      // 不允许复制到水印文档库

    public static final int NOT_MOVE_FILE_TO_WATERMARK_DOCUMENT_LIBRARY = 403169;       //不允许移动到水印文档库

    public static final int THE_FOLDER_CREATE_HAS_BEEN_FROZEN = 403172;        //此目录创建已被冻结
    public static final int THE_USER_HAS_BEEN_FROZEN = 403171;                 //此用户已被冻结
    public static final int FILE_ADD_WATERMARK_FAILURE = 403170;                //文件已添加过水印，无法重复添加

    public static final int INNER_OVER_SET_OWNER = 403173;                     //适配内网穿透个人共享者设置目录的权限环境，如果用户不是共享文件的拥有者则不允许设置该文件所属目录的权限
    /**
     * 403182 pairs with FILE_UPLOAD_TYPE_FORBIDDEN at 403181, declared just after it.
     */
    public static final int  FILE_RENAME_TYPE_FORBIDDEN_BY_ADMIN = 403182;

    /**
     * 文件上傳包含禁止的文件類型
     */
    public static final int FILE_UPLOAD_TYPE_FORBIDDEN = 403181;           //不允许上传该文件格式的文件到所属目录

}
