package com.lanmeto.anyshare.base;

import android.content.Context;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.routes.ARouter$$Root$$app;
import com.lanmeto.anyshare.service.InitService;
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
    public void configureApp() {
        instance = this;
        // ARouter finds its route index by scanning the APK's dex files; where there are none, the
        // index of this build is added here, so every route is reached either way.
        Map<String, Class<? extends IRouteGroup>> groups = new HashMap<>();
        new ARouter$$Root$$app().loadInto(groups);
        for (Class<? extends IRouteGroup> group : groups.values()) {
            try {
                ARouter.getInstance().addRouteGroup(group.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        InitService.startInitService(this);
    }
}
