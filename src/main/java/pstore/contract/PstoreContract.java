/*
 * Defines the shared constants through which a content provider and its client apps address each
 * other: one authority, a base URI, and per-table contract classes. Each contract class appends
 * its own path segment to the base URI, builds its directory and single-row MIME types from that
 * same segment, and names read, write and provider permissions. Column-name interfaces are
 * protected and reach outside callers only through the public contract classes that implement
 * them, so a client writes, for example, UserInfoContract.ACCOUNT. Every value is fixed when the
 * class is initialised and never changes afterwards.
 */
package pstore.contract;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Serves only as a namespace. The nested contract classes read PstoreContract.CONTENT_URI, so
 * touching any of them first initialises this outer class and its base URI.
 */
public class PstoreContract {
    // The authority for the provider
    public static final String AUTHORITY = "cn.com.obmenix.pstore.provider";

    /**
     * The private constructor blocks instantiation, so only the static members are ever used.
     */
    private PstoreContract() {
    }

    /**
     * Column-name strings for user-info rows. EXTRA_PREFIX is the exception: it ends with an
     * underscore and is a prefix rather than a complete column name.
     */
    protected interface UserInfoColumns {

        /**
         * 用户帐号
         */
        String ACCOUNT = "account";
        /**
         * 用户姓名
         */
        String NAME = "name";
        /**
         * 员工身份证
         */
        String ID_CARD = "idcard";
        /**
         * 用户性别
         */
        String SEX = "sex";
        /**
         * 用户电话
         */
        String PHONE = "phone";
        /**
         * 电子邮箱
         */
        String EMAIL = "email";
        /**
         * 用户头像URL地址
         */
        String AVATAR_URL = "avatar_url";
        /**
         * 所属部门ID
         */
        String DEPT_ID = "dept_id";
        /**
         * 所属部门
         */
        String DEPT_NAME = "dept_name";
        /**
         * 所属公司
         */
        String COMPANY = "company";
        /**
         * 用户职位
         */
        String POSITION = "position";
        /**
         * 额外信息扩展前缀
         */
        String EXTRA_PREFIX = "extra_";
    }

    /**
     * Column names for operation-log rows. ACCOUNT, NAME, DEPT_ID and DEPT_NAME hold the same
     * strings as in UserInfoColumns, and LATITUDE and LONGITUDE match DeviceLocationColumns.
     * Renaming one of them therefore makes the two tables disagree on a column that currently has
     * the same name in both.
     */
    protected interface OperationLogColumns {

        /**
         * 纬度
         */
        String LATITUDE = "latitude";
        /**
         * 经度
         */
        String LONGITUDE = "longitude";
        /**
         * 对应接入应用的Key
         */
        String APP_KEY = "app_key";
        /**
         * 对应接入应用的包名
         */
        String PACKAGE_NAME = "package_name";
        /**
         * 模块
         */
        String MODULE = "module";
        /**
         * 员工帐号
         */
        String ACCOUNT = "account";
        /**
         * 员工姓名
         */
        String NAME = "name";
        /**
         * 操作时间
         */
        String OPERATE_TIME = "operate_time";
        /**
         * 操作类型描述
         */
        String OPERATE_TYPE = "operate_type";
        /**
         * 操作详情
         */
        String DETAILS = "details";
        /**
         * 上传状态
         */
        String UPLOAD_STATUS = "upload_status";
        /**
         * 移动设备国际识别码
         */
        String IMEI = "imei";
        /**
         * 部门ID
         */
        String DEPT_ID = "dept_id";
        /**
         * 部门名称
         */
        String DEPT_NAME = "dept_name";
        /**
         * 操作类型代码
         */
        String OPERATE_TYPE_CODE = "operate_type_code";
        /**
         * 操作结果代码
         */
        String OPERATE_RESULT_CODE = "operate_result_code";
        /**
         * 操作条件
         */
        String OPERATE_CONDITION = "operate_condition";
        /**
         * 日志类型代码
         */
        String LOG_TYPE_CODE = "log_type_code";
    }

    /**
     * Column names for device and location rows. IMEI carries the same string as
     * OperationLogColumns.IMEI. The two URL columns name fields whose values are addresses, not
     * column prefixes.
     */
    protected interface DeviceLocationColumns {
        /**
         * 设备品牌
         */
        String BRAND = "brand";
        /**
         * 设备型号
         */
        String MODEL = "model";
        /**
         * SDK版本
         */
        String SDK_INT = "sdk_int";
        /**
         * 移动设备国际识别码
         */
        String IMEI = "imei";
        /**
         * IMSI
         */
        String IMSI = "imsi";
        /**
         * 海拔
         */
        String ALTITUDE = "altitude";
        /**
         * 朝向
         */
        String BEARING = "bearing";
        /**
         * 纬度
         */
        String LATITUDE = "latitude";
        /**
         * 经度
         */
        String LONGITUDE = "longitude";
        /**
         * GPS时间
         */
        String GPS_TIME = "gps_time";
        /**
         * 速度
         */
        String SPEED = "speed";
        /**
         * Cell ID
         */
        String CID = "cid";
        /**
         * LAC
         */
        String LAC = "lac";
        /**
         * 地址查询URL
         */
        String ADDRESS_QUERY_URL = "address_query_url";
        /**
         * 坐标转换URL
         */
        String COORDINATE_CONVERSION_URL = "coordinate_conversion_url";

    }

    protected interface LinkInfoColumns {
        /**
         * PStore地址
         */
        String PSTORE_ADDRESS = "pstore_address";

        /**
         * 是否外网地址
         */
        @Deprecated
        String IS_INTERNET = "is_internet";
    }

    /**
     * pstore基本信息
     */
    public static final String PATH = "pstore";
    /**
     * Builds the base URI from the content scheme and AUTHORITY alone, with no path. Every
     * per-table CONTENT_URI below is formed by appending its PATH to this value.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    public static final Uri CONTENT_URI_PSTORE = Uri.withAppendedPath(CONTENT_URI, PATH);
    //三方应用访问Content Provider时权限列表
    //读权限
    public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE";
    //写权限
    public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE";
    //自身读写权限
    public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER";

    //MIME type
    //多条数据的Type
    public static final String CONTENT_TYPE_DIR =
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
    //单条数据的Type
    public static final String CONTENT_TYPE_ITEM =
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore.item";

    /**
     * Implementing UserInfoColumns makes the column constants reachable through this public class
     * even though the interface is protected. For example, UserInfoContract.NAME resolves to
     * "name".
     */
    public static class UserInfoContract implements UserInfoColumns {
        /**
         * 用户信息
         */
        public static final String PATH = "userinfo";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_USERINFO";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_USERINFO";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_USERINFO";
    }

    /**
     * Follows the same pattern as UserInfoContract. Its directory and item MIME types share the
     * suffix built from PATH and differ only in the ContentResolver base-type prefix.
     */
    public static class OperationLogContract implements OperationLogColumns {
        /**
         * 操作日志
         */
        public static final String PATH = "operationlog";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_OPERATIONLOG";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_OPERATIONLOG";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_OPERATIONLOG";
    }

    /**
     * Exposes the DeviceLocationColumns constants under a public name. The contract class name and
     * the interface name differ, but both refer to the location table.
     */
    public static class LocationInfoContract implements DeviceLocationColumns {
        /**
         * This segment forms the URI and both MIME types below. Changing it alters all three
         * strings, which clients must match.
         */
        public static final String PATH = "locationinfo";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_LOCATIONINFO";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_LOCATIONINFO";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_LOCATIONINFO";
    }

    /**
     * Makes the LinkInfoColumns constants public, including the deprecated IS_INTERNET, which is
     * inherited unchanged.
     */
    public static class LinkInfoContract implements LinkInfoColumns {
        /**
         * This segment feeds both the URI and the two MIME types of this contract.
         */
        public static final String PATH = "linkinfo";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_LINKINFO";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_LINKINFOO";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_LINKINFO";
    }

    /**
     * Implements no columns interface, so this contract supplies only a URI, MIME types and
     * permissions. No column names for this table are declared in this class.
     */
    public static class ServerSyncTimeContract {
        /**
         * 服务器同步时间
         */
        public static final String PATH = "serversynctime";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_SERVER_SYNC_TIME";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_SERVER_SYNC_TIME";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_SERVER_SYNC_TIME";
    }

    /**
     * Has no column constants, like ServerSyncTimeContract. Here the permission names come before
     * the MIME types; this order has no effect because none of these constants depends on another
     * within the class.
     */
    public static class LauncherGroupsContract {
        /**
         * Launcher分组信息
         */
        public static final String PATH = "launchergroups";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_LAUNCHERGROUPS";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_LAUNCHERGROUPS";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_LAUNCHERGROUPS";
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
    }

    /**
     * Declares its two column names, STATE and PACKAGE, directly as fields instead of through a
     * protected columns interface. Its constants are interleaved with the MIME-type and permission
     * constants.
     */
    public static class AppStateMonitorContract {
        /**
         * 应用状态
         */
        public static final String PATH = "appstatemonitor";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(PstoreContract
                .CONTENT_URI, PATH);
        /**
         * 状态
         */
        public static final String STATE = "state";
        //多条数据的Type
        public static final String CONTENT_TYPE_DIR =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        //单条数据的Type
        public static final String CONTENT_TYPE_ITEM =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.obmenix.pstore." + PATH;
        /**
         * 包名
         */
        public static final String PACKAGE = "package";
        //三方应用访问Content Provider时权限列表
        //读权限
        public static final String PERMISSION_READ = "obmenix.permission.READ_PSTORE_APP_STATE_MONITOR";
        //写权限
        public static final String PERMISSION_WRITE = "obmenix.permission.WRITE_PSTORE_APP_STATE_MONITOR";
        //自身读写权限
        public static final String PERMISSION_PROVIDER = "obmenix.permission.PSTORE_PROVIDER_APP_STATE_MONITOR";
    }

    /**
     * Unlike the columns interfaces, this one is public and has no URI, MIME type or permission.
     * Its single key is camel-case, while the table column names are snake_case.
     */
    public interface LoginState {

    	/**
    	 * 是否已登录
    	 */
        String IS_PSTORE_LOGGED = "isPstoreLogged";
    }
}
