/*
 * A WebView that applies one fixed set of settings from each constructor and passes two events to
 * optional listeners. Scroll changes go to scrollListener, and creation of the context menu, which
 * happens on a long press, goes to actionModeListener. Both listeners are public fields that can
 * also be set through setters, and null means no callback. conv is a flag that is only stored and
 * returned here and starts as true.
 */
package com.lanmeto.anyshare.zfive.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class Five_CustomWebView extends WebView {
    private boolean conv = true;
    /**
     * 滑动监听
     */
    public OnScrollChangedListener scrollListener;
    /**
     * 长按监听
     */
    public OnContextMenuCreateListener actionModeListener;

    public Five_CustomWebView(Context context) {
        super(context);
        // Each constructor calls initSettings after super, so a view made in code and one inflated
        // from XML both get the same settings.
        initSettings();
    }

    public Five_CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public Five_CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSettings();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings() {
        WebSettings settings = getSettings();
        // 是否启用js，默认是false
        settings.setJavaScriptEnabled(true);
        // Pinch zoom stays on through the built-in controls, but the on-screen zoom buttons are
        // hidden.
        settings.setDisplayZoomControls(false);
        // 是否支持缩放
        settings.setSupportZoom(true);
        // 是否支持内置缩放控件
        settings.setBuiltInZoomControls(true);
        // APP 是否缓存 WebView
        settings.setAppCacheEnabled(true);
        // 缓存模式如下：
        // LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
        // LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
        // LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
        // LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 是否允许使用DOM storage API
        settings.setDomStorageEnabled(true);
        // 此方法的作用是，在Webkit里面加载一张网页,当缩放后内容的大小会自动适应屏幕
        settings.setLoadWithOverviewMode(true);
        // 是否启用广泛的视图模式，默认是false
        settings.setUseWideViewPort(true);
        // 是否保存表单数据
        settings.setSavePassword(false);
        // 是否阻止加载网络图像
        settings.setBlockNetworkImage(true);
        // The menu listener adds no menu items; it only notifies actionModeListener. The null
        // check runs when the event fires, so the listener can be set after construction.
        setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                if (actionModeListener != null) {
                    actionModeListener.onContextMenuCreated();
                }
            }
        });
    }

    /**
     * 监听滑动事件
     */
    public interface OnScrollChangedListener {
        /**
         * 滑动的回调方法
         *
         * @param l :l Current horizontal scroll origin.(Webview 当前水平滚动轴的原点位置)
         * @param t :t Current vertical scroll origin.(Webview 当前垂直滚动轴的原点位置)
         * @param oldl :oldl Previous horizontal scroll origin.（ Webview 先前水平滚动轴的原点位置）
         * @param oldt :oldt Previous vertical scroll origin.(Webview 先前垂直滚动轴的原点位置)
         */
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * 监听WebView的onCreateContextMenu回调事件
     * <p/>
     * 在长按WebView的时候捕捉长按事件
     */
    public interface OnContextMenuCreateListener {
        void onContextMenuCreated();
    }

    /**
     * 设置监听事件
     * <p/>
     * 在长按捕捉事件
     *
     * @param listener : listener
     */
    public void setCreateActionModeListener(OnContextMenuCreateListener listener) {
        // Replaces any earlier listener; passing null turns the long-press callback off.
        this.actionModeListener = listener;
    }

    /**
     * 设置监听滑动事件的监听器
     *
     * @param scrollChangedListener : scrollChangedListener
     */
    public void setOnCustomScroolChangeListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollListener = scrollChangedListener;
    }

    public boolean getConv() {
        return conv;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so the WebView's own scroll handling completes before the listener
        // hears about the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setConv(boolean conv) {
        this.conv = conv;
    }
}
