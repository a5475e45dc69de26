/*
 * Application base that each process start runs through. onCreate stores the application and its
 * context in static fields for the getters and registers lifecycle callbacks that hand each
 * resumed activity to ActivityTracker. It then applies the language and installs a crash handler
 * that exits through AppManager. Next it sets up leak detection, the AnyShareService binding, the
 * image loader, RxRetrofit with the Rx error handler, and ARouter, and only then calls the
 * subclass's configureApp. Last, it replaces Typeface.MONOSPACE by reflection with a bundled asset
 * font.
 */
package com.lanmeto.libcommon.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.lanmeto.libcommon.R;
import com.lanmeto.libcommon.core.RxRetrofit;
import com.lanmeto.libcommon.service.AnyShareService;
import com.lanmeto.libcommon.utils.AppManager;
import com.lanmeto.libcommon.utils.LanguageUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import com.alibaba.android.arouter.launcher.ARouter;
import com.squareup.leakcanary.LeakCanary;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;

/**
 * 在AndroidManifest.xml中配置Application组件的android:name属性为BaseApplication或者其子类
 */
public abstract class BaseApplication extends Application {
    /**
     * Both statics are set at the start of onCreate; the getters return null before then.
     */
    private static Application application = null;
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    /**
     * Asset path loaded into MONOSPACE at the end of onCreate.
     */
    private String defaultFontPath = "fonts/siyuanheiti.ttf";

    /**
     * 获取全局的 Application 对象
     *
     * @return Application
     */
    public static Context getApplication() {
        return application;
    }

    /**
     * 获取全局的 Context
     *
     * @return context
     */
    public static Context getAppContext() {
        return appContext;
    }

    private void initLeakDetection() {
        // LeakCanary's analyzer runs in its own process, which also creates this application;
        // install is skipped there.
        if (!LeakCanary.isInAnalyzerProcess((Context) this)) {
            LeakCanary.install(this);
        }
    }

    private void registerActivityTracker() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resumes update the tracker; a paused or destroyed activity stays current
                // until another resumes or the weak reference clears.
                ActivityTracker.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 初始 App 配置
     */
    public abstract void configureApp();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageUtil.changeLanguage(appContext);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        application = this;
        registerActivityTracker();
        LanguageUtil.changeLanguage(appContext);
        // Replaces any previous default handler: an uncaught exception on any thread prints its
        // trace and exits through AppManager instead of the platform's crash handling.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            AppManager.getInstance().AppExit();
        });
        initLeakDetection();
        startAnyShareService(this);
        // 初始化图片加载
        initImageLoader(this);
        // 初始化RxRetrofit错误管理
        initRxErrorHandler(this);
        initExtraSdk(this);
        // Runs after the library setup above, so a subclass can use ImageLoader, RxRetrofit and
        // ARouter here.
        configureApp();

        setMonospaceFontFromAsset(getApplicationContext(),defaultFontPath);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Only asks the VM to collect; the VM may ignore it.
        System.gc();
    }


    private void initImageLoader(@NonNull Context context) {

        // Stub image while loading and on failure, empty image for a missing URI; images are
        // cached in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_stub)
                .showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_stub)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();


        // Three loader threads at priority NORM_PRIORITY - 2 = 3, and a 24 MiB (25,165,824-byte)
        // frequency-limited memory cache. The disk cache holds 160 MiB and at most 500 files named
        // by the MD5 of the URI. Timeouts are 5 s to connect and 30 s to read, and LIFO order
        // loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(3)//线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(24 * 1024 * 1024)) // 24 M
                .diskCacheSize(160 * 1024 * 1024)//缓存到文件的最大容量 160 M
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//将保存的时候的 URI 名称用 MD5 加密
                .diskCacheFileCount(500)//缓存的文件的最大个数
                .defaultDisplayImageOptions(defaultOptions)

                .imageDownloader(new BaseImageDownloader(context, 5 * 1000,  30 * 1000))//连接5秒，读取30s
                .tasksProcessingOrder(QueueProcessingType.LIFO)//设置图片下载和显示的工作队列排序
                .denyCacheImageMultipleSizesInMemory()
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);//全局初始化此配置
    }

    private void initRxErrorHandler(@NonNull Context context) {
        RxRetrofit.init(context);
        // Without a handler, RxJava sends undeliverable errors to the thread's uncaught handler,
        // which here would exit the app; this only prints them.
        RxJavaPlugins.setErrorHandler((Consumer<Throwable>) Throwable::printStackTrace);
    }

    // 绑定 AnyShareService
    private void startAnyShareService(@NonNull Context context) {
        // The empty connection only makes BIND_AUTO_CREATE create the service and keep it bound to
        // the application context; the binder is never used.
        context.bindService(new Intent(context, AnyShareService.class), new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        }, BIND_AUTO_CREATE);
    }

    /**
     * createFromAsset throws if the asset is missing. The result replaces the static MONOSPACE
     * field, so views using the monospace family get this font.
     */
    public void setMonospaceFontFromAsset(Context context, String assetFontFilename) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                assetFontFilename);
        setStaticTypefaceField("MONOSPACE", typeface);
    }

    /**
     * Writes a static field by reflection; a missing field or refused access only prints the trace
     * and leaves the default typeface.
     */
    private void setStaticTypefaceField(String name, Object value) {
        try {
            Field field = Typeface.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    private void initExtraSdk(@NonNull Application application) {
        ARouter.init(application);
    }
}
