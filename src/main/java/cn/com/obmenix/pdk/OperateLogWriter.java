package cn.com.obmenix.pdk;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import pstore.contract.PstoreContract;

/**
 *
 * 操作日志写入类
 * 
 * @Description:
 * <pre>
 *     这是一个操作日志写入类，需要指定操作的应用包名、应用模块、操作类型、日志类型、操作状态和操作备注等参数。
 * </pre>
 */
public class OperateLogWriter {

	/**
	 * Values stored in the log_type_code column.
	 */
	public interface LogTypeCodes {
		/** 一级日志 **/
		int LOG_TYPE_PRIMARY = 1;
		/** 二级日志 **/
		int LOG_TYPE_SECONDARY = 2;
	}

	/**
	 * Values stored in operate_result_code. FAILURE equals OperateCodes.CODE_ONE (1).
	 */
	public interface ResultCodes {
		/** 成功 **/
		int SUCCESS = 0;
		/** 失败 **/
		int FAILURE = 1;
	}

	/**
	 * Integer codes are stored as operate_type_code. The text labels are used elsewhere as module
	 * and condition strings, for example by insertExceptionLog.
	 */
	public interface OperateCodes {
		/** 未知 **/
		int CODE_UNKNOWN = -1;
		/** 无 **/
		int CODE_NONE = 0;
		/** 一 **/
		int CODE_ONE = 1;
		/** 二 **/
		int CODE_TWO = 2;
		/** 三 **/
		int CODE_THREE = 3;
		/** 四 **/
		int CODE_FOUR = 4;
		/** 五 **/
		int CODE_FIVE = 5;
		/** 六 **/
		int CODE_SIX = 6;

		/** 增加 **/
		String ADD = "增加";
		/** 删除 **/
		String DELETE = "删除";
		/** 更新 **/
		String UPDATE = "更新";
		/** 查询 **/
		String QUERY = "查询";
		/** 登录 **/
		String LOGIN = "登录";
		/** 启动 **/
		String START = "启动";
		/** 异常 **/
		String EXCEPTION = "异常";
		/** 其它 **/
		String OTHER = "其它";
	}

	public static final String PLACEHOLDER = "--";

	/**
	 * 私有方法，封装ContentValues对象。
	 * 
	 * @param appKey 系统标识
	 * @param packageName APP的包名
	 * @param module 模块名称
	 * @param operateTypeCode 操作类型代码（按照业务约定）
	 * @param operateResultCode 操作结果代码（按照业务约定）
	 * @param operateCondition 操作的其它详细记录
	 * @param logTypeCode 日志类型代码（一级日志代码或二级日志代码）
	 * @param details 其他字段
	 * @return ContentValues对象
	 */
	private static ContentValues buildLogValues(String appKey, String packageName, String module, int operateTypeCode,
			int operateResultCode, String operateCondition, int logTypeCode, String details) {

		// These keys must match the operation-log provider's columns. "details" is only filled by
		// insertExceptionLog; insertLog passes null.
		ContentValues values = new ContentValues();
		values.put("app_key", appKey);
		values.put("package_name", packageName);

		values.put("module", module);
		values.put("operate_type_code", operateTypeCode);
		values.put("operate_result_code", operateResultCode);

		values.put("operate_condition", operateCondition);
		values.put("log_type_code", logTypeCode);
		values.put("details", details);

		return values;
	}

	/**
	 * 写入操作日志。
	 * 
	 * <pre>
	 * 		注意1：该方法仅插入一条数据，不会创建新线程。
	 * 		注意2：建议用AsyncQueryHandler中的startInsert方法开启新线程来执行插入，UI线程不用等到插入之后才执行下一行语句。
	 * </pre>
	 * 
	 * @param context 上下文对象
	 * @param appKey 系统标识
	 * @param packageName APP包名
	 * @param module 操作模块名称
	 * @param operateCode 操作类型代码
	 * @param resultCode 操作结果代码
	 * @param logTypeCode 日志类型代码
	 * @param operateCondition 操作的其它详细记录
	 * @return 插入后返回true
	 */
	public static boolean insertLog(Context context, String appKey, String packageName, String module, int operateCode,
			int resultCode, int logTypeCode, String operateCondition) {

		// Every check runs before anything is written, and any violation throws RuntimeException.
		// The limits are: appKey 1–64 characters, packageName 1–255, module null or at most 64,
		// operateCondition null or at most 3000.
		if (null == context) {
			throw new RuntimeException("Parameter context can not be null.");
		}

		if (TextUtils.isEmpty(appKey) || appKey.length() > 64) {
			throw new RuntimeException("Parameter appKey can not be null and the maximum length is 64.");
		}

		if (TextUtils.isEmpty(packageName) || packageName.length() > 255) {
			throw new RuntimeException("Parameter packageName can not be null and the maximum length is 255.");
		}

		if (null != module && module.length() > 64) {
			throw new RuntimeException("The maximum length of parameter module is 64.");
		}

		if (null != operateCondition && operateCondition.length() > 3000) {
			throw new RuntimeException("The maximum length of parameter 'operateCondition' is 3000.");
		}

		ContentValues values = buildLogValues(appKey, packageName, module, operateCode, resultCode, operateCondition,
				logTypeCode, null);

		Uri uri = PstoreContract.OperationLogContract.CONTENT_URI;
		// The insert runs synchronously on the calling thread. Its returned Uri is ignored, so
		// true means only that validation passed.
		context.getContentResolver().insert(uri, values);

		return true;
	}

	/**
	 * 写入操作日志，不用指定APP包名，从当前应用中获取。
	 * 
	 * @see #insertLog(Context, String, String, String, int, int, int, String)
	 */
	public static boolean insertLogWithPackage(Context context, String appKey, String module, int operateCode,
			int resultCode, int logTypeCode, String operateCondition) {
		// The context is used here before insertLog checks it, so a null context throws
		// NullPointerException on this line.
		String packageName = context.getPackageName();
		return insertLog(context, appKey, packageName, module, operateCode, resultCode, logTypeCode, operateCondition);
	}

	/**
	 * 写入异常日志。
	 * 
	 * <pre>
	 * 		注意：该方法仅插入一条数据，不会创建新线程。建议用AsyncQueryHandler中的startInsert方法开启新线程来执行插入，UI线程不用等到插入之后才执行下一行语句。
	 * </pre>
	 * 
	 * @param context 上下文对象
	 * @param appKey 系统标识
	 * @param details 异常描述记录
	 */
	public static void insertExceptionLog(Context context, String appKey, String details) {

		if (null == context) {
			throw new RuntimeException("Parameter context can not be null.");
		}

		if (TextUtils.isEmpty(appKey) || appKey.length() > 64) {
			throw new RuntimeException("Parameter appKey can not be null and the maximum length is 64.");
		}

		// Only context and appKey are validated. details has no length limit here.
		String pkgName = context.getPackageName();

		// Exception entries use EXCEPTION as both module and condition, -1 (same as CODE_UNKNOWN)
		// as the operate type, and CODE_ONE (1, equal to ResultCodes.FAILURE) as the result. They
		// are always primary-level logs.
		ContentValues values = buildLogValues(appKey, pkgName, OperateCodes.EXCEPTION, -1, OperateCodes.CODE_ONE,
				OperateCodes.EXCEPTION, LogTypeCodes.LOG_TYPE_PRIMARY, details);

		Uri uri = PstoreContract.OperationLogContract.CONTENT_URI;
		context.getContentResolver().insert(uri, values);
	}

	/**
	 * 验证用户相关的日志记录参数。
	 * 
	 * @param context 上下文对象
	 * @param appKey 系统标识
	 * @param module 模块名称
	 * @param account 账号
	 * @param userName 用户名称
	 * @param imei IMEI
	 * @param operateTime 操作时间
	 * @param operateCondition 操作备注
	 * @return 所有参数均验证通过，返回true；否则抛出RuntimeException。
	 */
	private static boolean validateUserLogArgs(Context context, String appKey, String module, String account,
			String userName, String imei, String deptId, String deptName, String operateTime, String operateCondition) {

		// Returns only true; any failure throws RuntimeException. The limits are: account 16,
		// userName/imei/deptId 24, appKey/module/deptName/operateTime 64, operateCondition 3000.
		// Only module and operateCondition may be null.
		if (null == context) {
			throw new RuntimeException("Parameter context can not be null.");
		}

		if (TextUtils.isEmpty(appKey) || appKey.length() > 64) {
			throw new RuntimeException("Parameter appKey can not be null and the maximum length is 64.");
		}

		if (null != module && module.length() > 64) {
			throw new RuntimeException("The maximum length of parameter module is 64.");
		}

		if (TextUtils.isEmpty(account) || account.length() > 16) {
			throw new RuntimeException("Parameter account can not be null and the maximum length is 16.");
		}

		if (TextUtils.isEmpty(userName) || userName.length() > 24) {
			throw new RuntimeException("Parameter userName can not be null and the maximum length is 24.");
		}

		if (TextUtils.isEmpty(imei) || imei.length() > 24) {
			throw new RuntimeException("Parameter imei can not be null and the maximum length is 24.");
		}

		if (TextUtils.isEmpty(deptId) || deptId.length() > 24) {
			throw new RuntimeException("Parameter deptId can not be null and the maximum length is 24.");
		}

		if (TextUtils.isEmpty(deptName) || deptName.length() > 64) {
			throw new RuntimeException("Parameter deptName can not be null and the maximum length is 64.");
		}

		if (TextUtils.isEmpty(operateTime) || operateTime.length() > 64) {
			throw new RuntimeException("Parameter operateTime can not be null and the maximum length is 64.");
		}

		if (null != operateCondition && operateCondition.length() > 3000) {
			throw new RuntimeException("The maximum length of parameter 'operateCondition' is 3000.");
		}

		return true;
	}

}
