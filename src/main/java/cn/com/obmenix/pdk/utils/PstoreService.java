/*
 * Exchanges messages with the Pstore service. keepAlive starts the service with an explicit Intent
 * carrying a PendingIntent that Pstore can broadcast back. A receiver added through register gets
 * that broadcast and passes the Intent to getFeedbackMessage to read the reply. unregister removes
 * the receiver once replies are no longer wanted.
 */
package cn.com.obmenix.pdk.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;

/** PStore-PDK通信类。
 * 
 * 在PDK中用法：
 *      
 *      keepAlive()：请求PStore服务保持存活。
 *      register()，首先注册接收器来接收通信处理结果，之后需要调用unregister()来取消该注册。
 *      getFeedbackMessage()，在接收器中解析回调消息。
 *      unregister()，不再接受通信结果时即取消注册接收器。
 * 
 */
public class PstoreService {

	/** 调用PStore服务的Action
	 */
	public static final String ACTION_EXTERNAL_INVOCATION = "pstore.service.action.EXTERNAL_INVOCATION";
	/**回调接收器
	 */
	public static final String ACTION_INVOKED_FEEDBACK = "pstore.service.action.INVOKED_FEEDBACK";
	/** 回调用的PendingIntent*/
	public static final String EXTRA_FEEDBACK_PI = "feedback_pi"; 
	/** 回调消息*/
	public static final String EXTRA_FEEDBACK_MSG = "feedback_msg";
	
	/** 请求保持PStore Service存活。
	 */
	public static void keepAlive(Context context) {
		// send to pstore to keep service alive.
		Intent service = new Intent(ACTION_EXTERNAL_INVOCATION);
		// Setting the package makes the Intent explicit, so only the Pstore app can receive it.
		service.setPackage("cn.com.obmenix.pstore");
		String pkg = context.getPackageName();
		Uri uri = Uri.parse("pstore://keep_alive?pkg=" + pkg);
		service.setData(uri);
		Intent feedback = new Intent(ACTION_INVOKED_FEEDBACK);
		feedback.setPackage(pkg);
		// The reply broadcast is limited to this app's package; with request code 0 and no flags,
		// repeated calls get back the same PendingIntent.
		PendingIntent feedbackReceiver = PendingIntent.getBroadcast(context, 0, feedback, 0);
		Bundle extras = new Bundle();
		extras.putParcelable(EXTRA_FEEDBACK_PI, feedbackReceiver);
		service.putExtras(extras);
		try {
			context.startService(service);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 取消注册回调接收器。
	 */
	public static void unregister(Context context, BroadcastReceiver receiver) {
		try {
			// Exceptions, such as the one for a receiver that was never registered, are printed
			// instead of thrown.
			context.unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 注册回调接收器。
	 */
	public static void register(Context context, BroadcastReceiver receiver) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(PstoreService.ACTION_INVOKED_FEEDBACK);
		context.registerReceiver(receiver, filter);
	}
	
	/** parse feedback message
	 */
	public static String getFeedbackMessage(Intent intent) {
		String action = intent.getAction();
		// Returns null for any other action, or when the Intent has no extras.
		if (ACTION_INVOKED_FEEDBACK.equals(action)) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String json = bundle.getString(EXTRA_FEEDBACK_MSG);
				return json;
			}
		}
		return null;
	}
}
