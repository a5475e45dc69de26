/*
 * Base for backup managers: the constructor hands this instance to a network receiver and a Wi-Fi
 * settings receiver, subclasses implement the network hooks, and destroy unregisters both
 * receivers before calling onInit.
 */
package com.lanmeto.anyshare.imgbackup.logic;

import android.content.Context;

public abstract class BackupManagerBase {
	
	protected Context context;
	
	private BackupNetReceiver netReceiver;
	private BackupWifiSetReceiver wifiSetReceiver;
	
	public BackupManagerBase(Context mContext) {
		this.context = mContext;
		
		netReceiver = new BackupNetReceiver(this.context, this);
		wifiSetReceiver = new BackupWifiSetReceiver(this.context, this);
	}
	
	public abstract void onInit();

	public abstract void onNetworkChanged();

	public abstract void onWifiConnected();

	public abstract void onWifiLost();

	public abstract void onNetworkSwitched();

	public abstract void onNetworkLost();
	
	/**
	 * Subclasses that override this call super first, as BackupImgManager does, so the receivers
	 * are gone before the subclass releases its own resources.
	 */
	public void destroy() {
		if (netReceiver != null) {
			netReceiver.unregister();
        }
		
		if (wifiSetReceiver != null) {
			wifiSetReceiver.unregister();
		}
		
		onInit();
	}
}
