package cn.com.obmenix.pdk;

/**
 * 数据存储平台 Intent ACTION 常量类
 *
 *
 */
public class PstoreIntentActions {
	
	/** 通知退出应用 **/
	public static final String ACTION_EXIT = "obmenix.pstore.intent.action.EXIT";
	
	/** 登录成功 **/
	public static final String ACTION_LOGIN_SUCCEED = "obmenix.pstore.intent.action.LOGIN_SUCCEED";
	
}
