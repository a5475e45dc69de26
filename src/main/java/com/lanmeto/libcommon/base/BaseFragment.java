/*
 * Fragment base that builds its view once through createView and returns the same view on later
 * re-creation, rebinding ButterKnife each time. Lazy loading needs viewCreated, which onCreateView
 * sets and onDestroyView clears, and userVisible, which comes from setUserVisibleHint.
 * lazyLoadIfReady calls onLazyLoad when both hold and lazyLoaded is false; lazyLoaded changes only
 * through setLazyLoaded. After the view exists, onActivityCreated calls initViews and then
 * onPreload. Permission requests keep allow and denied callbacks per request code, which
 * onRequestPermissionsResult runs.
 */
package com.lanmeto.libcommon.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lanmeto.libcommon.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * 所有 Fragment 的基类,其主要功能有：
 * <li>绑定及解绑 ButterKnife</li>
 * <li>Fragment 懒加载</li>
 * <p>
 * lazyLoadIfReady() 在 onCreateView 和 setUserVisibleHint 中调用,统一初始化入口
 */
public abstract class BaseFragment extends RxFragment implements View.OnTouchListener {

    /**
     * Set in onCreate from getActivity(); baseActivity is the same object cast, so a host that is
     * not a BaseActivity makes onCreate throw ClassCastException.
     */
    public FragmentActivity hostActivity;
    public BaseActivity baseActivity;
    public Context fragmentContext;
    /**
     * The ImageLoader singleton, taken when the fragment object is constructed.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * 视图是否创建的标志
     * -相当于View视图的创建完毕回调
     */
    private boolean viewCreated;
    /**
     * 加载标记,生命周期中加载一次
     */
    private boolean lazyLoaded;
    /**
     * 用户可见标记
     * -当用户可见时回调lazyLoadIfReady()方法进行数据加载
     */
    private boolean userVisible;
    private Unbinder unbinder;
    /**
     * Kept across onDestroyView, so later onCreateView calls return the same view tree.
     */
    private View rootView;

    /**
     * Keyed by request code; a newer request with the same code replaces the allow callback, and a
     * null deniedRunnable keeps the earlier denied one.
     */
    private SparseArray<Runnable> allowedPermissionCallbacks = new SparseArray<>();
    private SparseArray<Runnable> deniedPermissionCallbacks = new SparseArray<>();

    protected abstract View createView();

    /**
     * 已创建的根视图；视图未创建时抛出异常
     */
    public View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }

    /**
     * Runs each time the view exists and the fragment is visible while lazyLoaded is false.
     * Nothing here sets lazyLoaded, so an override meant to run once calls setLazyLoaded(true).
     */
    protected void onLazyLoad() {
    }

    protected void initViews(){}
    /**
     * 预加载点
     */
    protected void onPreload() {
    }

    /**
     * requestPermissions throws if the fragment is not attached to an activity.
     */
    public void requestPermission(int requestCode, String permission, Runnable allowableRunnable, Runnable deniedRunnable) {
        if (allowableRunnable == null) {
            throw new IllegalArgumentException("allowableRunnable == null");
        }
        allowedPermissionCallbacks.put(requestCode, allowableRunnable);
        if (deniedRunnable != null) {
            deniedPermissionCallbacks.put(requestCode, deniedRunnable);
        }
        // Before API 23, permissions are granted at install, so the allow callback runs directly,
        // as it does when the permission is already granted.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(BaseApplication.getAppContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                allowableRunnable.run();
            }
            //无需动态申请权限
        } else {
            allowableRunnable.run();
        }
    }

    /**
     * 设置用于 fragment 懒加载的布尔值
     *
     * @param isLazyLoaded 是否执行过懒加载
     */
    public void setLazyLoaded(boolean isLazyLoaded) {
        this.lazyLoaded = isLazyLoaded;
    }

    /**
     * 获取用于 fragment 懒加载的布尔值
     *
     * @return lazyLoaded 是否执行过懒加载
     */
    protected boolean isLazyLoaded() {
        return lazyLoaded;
    }

    /**
     * fragment懒加载
     */
    protected void lazyLoadIfReady() {
        // Example: if the hint arrives before the view exists, userVisible stays true and the
        // later call from onCreateView loads; in the reverse order, setUserVisibleHint triggers
        // the load.
        if (!viewCreated || !userVisible) return;
        if (!lazyLoaded) {
            onLazyLoad();
        }
    }

    public void requestPhonePermissionSilently() {
        // Both outcomes go to onPermissionGranted, so it also runs on denial.
        requestPermission(3, android.Manifest.permission.READ_PHONE_STATE, this::onPermissionGranted, this::onPermissionGranted);
    }

    public void requestPhonePermission() {
        // The phone request (code 3) leads to the storage request (code 4) whether granted or
        // denied. The log line runs after the request call returns, which is after the callbacks
        // when the permission is already granted.
        requestPermission(3, android.Manifest.permission.READ_PHONE_STATE, this::requestStoragePermission, this::requestStoragePermission);
        LogUtils.d(getClass().getSimpleName(), "permission-requestPhonePermission");
    }

    public void requestStoragePermission() {
        requestPermission(4, Manifest.permission.WRITE_EXTERNAL_STORAGE, this::onPermissionGranted, this::onPermissionGranted);
        LogUtils.d(getClass().getSimpleName(), "permission-requestStoragePermission");
    }

    public void onPermissionGranted() {
        LogUtils.d(getClass().getSimpleName(), "permission-successPermission");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        //预加载
        onPreload();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.hostActivity = getActivity();
        this.baseActivity = (BaseActivity) hostActivity;
        this.fragmentContext = hostActivity;
    }

    /**
     * 创建或复用 Fragment 的 View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The kept view may still be attached to the old container; it must be detached first,
        // because adding a view that already has a parent throws.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = createView();
        }
        // Binding is redone on each creation because onDestroyView unbinds.
        unbinder = ButterKnife.bind(this, rootView);
        viewCreated = true;
        lazyLoadIfReady();
        return rootView;
    }

    /**
     * Fragment没有销毁需要隐藏显示了的时候回调
     */
    protected void onUserInvisible() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Blocks lazy loading until a view is created again.
        viewCreated = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Runnable runnable = allowedPermissionCallbacks.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            Runnable runnable = deniedPermissionCallbacks.get(requestCode);
            if (runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * 拦截子Fragment下的touch事件
     * 防止点击穿透
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch that reaches the root view (set in onViewCreated), so touches do
        // not pass through to views underneath.
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnTouchListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is read back from the superclass. Becoming visible tries a lazy load; becoming
        // hidden calls onUserInvisible every time.
        if (getUserVisibleHint()) {
            userVisible = true;
            lazyLoadIfReady();
        } else {
            userVisible = false;
            onUserInvisible();
        }
    }

}
