package com.lanmeto.anyshare.base;

import android.content.Context;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.alibaba.android.arouter.routes.ARouter$$Root$$arouterapi;
import com.lanmeto.anyshare.service.InitService;
import com.lanmeto.anyshare.zfive.util.FileUtils2;
import com.lanmeto.libcommon.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application (android:name in AndroidManifest.xml).
 */
public class AnyShareApplication extends BaseApplication {
    private static AnyShareApplication instance;

    public static AnyShareApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    public void onCreate() {
        // ARouter finds its route index by scanning the APK's dex files; where there are none, the
        // index of this build and of ARouter's own services is added before ARouter starts (it
        // looks up its interceptor service at start), so every route is reached either way.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        new ARouter$$Root$$arouterapi().loadInto(groups);
        for (Map.Entry<String, Class<? extends IRouteGroup>> group : groups.entrySet()) {
            try {
                LogisticsCenter.addRouteGroupDynamic(group.getKey(), group.getValue().newInstance());
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        super.onCreate();
    }

    @Override
    public void configureApp() {
        instance = this;
        FileUtils2.appContext = this;
        InitService.startInitService(this);
    }
}
