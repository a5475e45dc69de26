/*
 * Collects shared constants: broadcast and intent action names, the target package, the user-info
 * URL template, Bundle keys for command, OAuth and error data, and result keys. The class is
 * abstract and holds only statics, so it serves as a namespace and is not instantiated directly.
 */
package cn.com.obmenix.pdk.constants;

public abstract class PstoreConstants {
    /**
     * BadgeUtils declares its own equal action string, so changing this value alone does not
     * change what BadgeUtils broadcasts.
     */
    public static final String BADGE_UPDATE_ACTION = "pstore.service.action.BADGE_UPDATE";
    public static final String FACE_VALIDATE_ACTION = "pstore.intent.action.FACE_VALIDATE";
    public static final String FINGERPRINT_VALIDATE_ACTION = "pstore.intent.action.FINGERPRINT_VALIDATE";

    /**
     * BadgeUtils uses this package to make its broadcast explicit; the service package constant
     * holds the same value.
     */
    public static final String PSTORE_PACKAGE = "cn.com.obmenix.pstore";
    public static final String PSTORE_SERVICE_PACKAGE = "cn.com.obmenix.pstore";

    /* ----------------------------- Actions ----------------------------- */
    @Deprecated
    public static final String LEGACY_AUTH_ACTION = "cn.com.obmenix.AUTH";

    /* ----------------------------- Urls ----------------------------- */
    public interface UserInfoUrls {
        /**
         * Positional arguments are host:port, client id and access token; String.format inserts
         * them without URL encoding, e.g. id c1 and token t1 give
         * ...?client_id=c1&access_token=t1.
         */
        public static final String USER_INFO_URL_FORMAT = "http://%1$s/pstore/service/user/userInfo?client_id=%2$s&access_token=%3$s";
    }

    /* ----------------------------- Keys ----------------------------- */
    // 指令类型
    public static final int COMMAND_TYPE_0 = 0;
    public static final int COMMAND_TYPE_1 = 1;
    public static final int COMMAND_TYPE_2 = 2;
    /**
     * Command type codes run 0 through 4, with SSO authorization as 3 and web authorization as 4.
     */
    public static final int COMMAND_TYPE_SSO_AUTHORIZE = 3;
    public static final int COMMAND_TYPE_WEB_AUTHORIZE = 4;

    public static final String COMMAND_TYPE_KEY = "_pstore_command_type"; // 指令类型值
    public static final String ACCOUNT_TYPE_KEY = "account_type"; // 用户类型值
    public static final String AUTH_TOKEN_TYPE_KEY = "auth_token_type"; // 验证令牌类型

    public static final String CLIENT_ID_KEY = "client_id"; // 客户端id
    public static final String CLIENT_SECRET_KEY = "client_secret"; // 客户端密码
    public static final String APP_KEY_KEY = "appKey"; // APP KEY
    public static final String REDIRECT_URI_KEY = "redirectUri"; // 重定向URI
    public static final String SCOPE_KEY = "scope"; // 应用 功能作用域
    public static final String PACKAGE_NAME_KEY = "packagename"; // app 的包名
    public static final String KEY_HASH_KEY = "key_hash"; // key hash 值
    public static final String OAUTH2_ACCESS_TOKEN_KEY = "oauth2AccessToken"; // OAuth2 访问令牌
    public static final String ERROR_CODE_KEY = "error_code"; // 错误码
    public static final String ERROR_TYPE_KEY = "error_type"; // 错误类型
    public static final String ERROR_DESC_KEY = "error_desc"; // 错误描述
    public static final String IS_OAUTH2_AUTHORIZE_KEY = "isOAuth2Authorize"; // 是否 OAuth2 授权

    /* -------------------------- Result keys -------------------------- */
    public static final String CODE_KEY = "code";
    public static final String MESSAGE_KEY = "message";
    public static final String IS_SUCCESSFUL_KEY = "isSuccessful";
}
