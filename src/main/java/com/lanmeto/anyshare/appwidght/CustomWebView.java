/*
 * A WebView that applies one fixed set of settings in every constructor. It forwards scroll
 * changes and context-menu creation to optional listeners kept in public fields. The conv flag
 * starts as true and is only stored and returned here.
 */
package com.lanmeto.anyshare.appwidght;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    private boolean conv = true;
    public OnCreateActionModeListener createActionModeListener;
    public OnCustomScrollChangeListener customScrollChangeListener;

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initSettings();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initSettings();
    }

    public CustomWebView(Context context) {
        super(context);
        this.initSettings();
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initSettings() {
        WebSettings webSettings = this.getSettings();
        // JavaScript, DOM storage and pinch zoom are turned on, with the zoom buttons hidden.
        // Pages load without the cache and fit the wide viewport to the screen. Network images
        // stay blocked until that setting is turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setBlockNetworkImage(true);

        this.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // With no listener set, the menu is created without any callback.
                if (CustomWebView.this.createActionModeListener != null) {
                    CustomWebView.this.createActionModeListener.onContextMenuCreated();
                }

            }
        });
    }

    public boolean isConv() {
        return this.conv;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The super call runs first, so WebView's own scroll handling is done before the listener
        // sees the new and old offsets.
        super.onScrollChanged(x, y, oldX, oldY);
        if (this.customScrollChangeListener != null) {
            this.customScrollChangeListener.onScrollChanged(x, y, oldX, oldY);
        }

    }

    public void setConv(boolean conv) {
        this.conv = conv;
    }

    public void setCreateActionModeListener(OnCreateActionModeListener createActionModeListener) {
        this.createActionModeListener = createActionModeListener;
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setOnCustomScroolChangeListener(CustomWebView.OnCustomScrollChangeListener customScrollChangeListener) {
        this.customScrollChangeListener = customScrollChangeListener;
    }

    public interface OnCustomScrollChangeListener {
        void onScrollChanged(int x, int y, int oldX, int oldY);
    }

    public interface OnCreateActionModeListener {
        void onContextMenuCreated();
    }
}
