/*
 * Abstract base for backup controllers. The constructor creates a network receiver and a Wi-Fi
 * setting receiver, each given this instance, and subclasses implement the lifecycle and network
 * callbacks. destroy unregisters both receivers before calling the subclass's onDestroy.
 */
package com.lanmeto.anyshare.zfive.imgbackup.logic;

import android.content.Context;

public abstract class BackupTaskBase {
	protected Context context;
	private Five_BackupNetReceiver netReceiver;
	private Five_BackupWifiSetReceiver wifiSetReceiver;

	public BackupTaskBase(Context ctx) {
		context = ctx;
		netReceiver = new Five_BackupNetReceiver(context, this);
		wifiSetReceiver = new Five_BackupWifiSetReceiver(context, this);
	}

	public abstract void onStart();

	public abstract void onStop();

	public abstract void onMobileRestored();

	public abstract void onNetworkAllowed();

	public abstract void onUploadFinished();

	public abstract void onDestroy();

	public abstract void onWifiOnlyChanged();

	/**
	 * 清理资源
	 */
	public void destroy() {
		if (netReceiver != null) {
			netReceiver.unregister();
		}
		if (wifiSetReceiver != null) {
			wifiSetReceiver.unregister();
		}
		onDestroy();// 调用子类的销毁逻辑
	}
}
