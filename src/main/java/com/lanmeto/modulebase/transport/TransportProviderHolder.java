/*
 * Process-wide holder that looks up the TransportProvider through ARouter once and hands the same
 * reference to every caller.
 */
package com.lanmeto.modulebase.transport;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.modulebase.provider.TransportProvider;

public class TransportProviderHolder {

    private static volatile TransportProviderHolder instance = null;

    private TransportProvider transportProvider;

    private  TransportProviderHolder(){
        // Look up the transport provider by its route path
        transportProvider = (TransportProvider) ARouter.getInstance().build("/transport/TransportProvider").navigation();
    }

    public static TransportProviderHolder getInstance(){

        // Double-checked locking: the outer check skips the lock after the first creation, and the
        // inner check stops two racing threads from both constructing. The volatile field makes
        // the fully built instance visible to other threads.
        if(instance == null){
            synchronized (TransportProviderHolder.class){
                if(instance == null){
                    instance = new TransportProviderHolder();
                }
            }
        }
        return instance;
    }

    public TransportProvider getTransportProvider(){
        return transportProvider;
    }
}
