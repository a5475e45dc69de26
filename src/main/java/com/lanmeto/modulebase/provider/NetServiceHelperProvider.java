/*
 * Declares a network service that reports readiness and accepts a ConnectionCallback, which is
 * notified through onConnected.
 */
package com.lanmeto.modulebase.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

public interface NetServiceHelperProvider extends IProvider {

    boolean isNetworkReady();

    void setConnectionCallback(ConnectionCallback callback);

    interface ConnectionCallback {
        void onConnected();
    }
}
