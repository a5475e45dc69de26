/*
 * Singleton that binds and unbinds the application context to the transport service through the
 * routed TransportProvider. Both calls use one shared ServiceConnection, and unbinding only
 * matches a binding made with that same object.
 */
package com.lanmeto.modulebase.transport;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lanmeto.libcommon.base.BaseApplication;
import com.lanmeto.modulebase.provider.TransportProvider;

public class TransportServiceConnector {

    private ServiceConnection serviceConnection =  new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private  TransportProvider transportProvider;

    private  TransportServiceConnector(){
        // Look up the transport provider by its route path
        transportProvider = (TransportProvider) ARouter.getInstance().build("/transport/TransportProvider").navigation();
    }

    /**
     * The nested holder class is initialised on first access, so the provider lookup runs lazily,
     * and class loading makes it happen only once.
     */
    public static TransportServiceConnector getInstance(){
        return InstanceHolder.instance;
    }

    public void bindService(){
        transportProvider.bindService(BaseApplication.getAppContext(), serviceConnection);
    }

    public void unbindService(){
        // Android throws when unbinding a connection that is not currently bound, so calling this
        // before bindService or twice is caught and only logged.
        try {
            BaseApplication.getAppContext().unbindService(serviceConnection);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static class InstanceHolder{
        private static final TransportServiceConnector instance = new TransportServiceConnector();
    }
}
