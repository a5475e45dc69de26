// Stand-in for the Tencent X5 web view (com.tencent.smtt): settings handed on to the wrapped Android WebView's settings.
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    public enum RenderPriority { NORMAL, HIGH, LOW }

    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings settings) {
        s = settings;
    }

    public void setJavaScriptEnabled(boolean flag) {
        s.setJavaScriptEnabled(flag);
    }

    /** Plug-ins and the application cache are gone from Android's WebView: these three change nothing. */
    public void setPluginsEnabled(boolean flag) {
    }

    public void setPluginState(PluginState state) {
    }

    public void setAppCacheEnabled(boolean flag) {
    }

    @SuppressWarnings("deprecation")
    public void setRenderPriority(RenderPriority priority) {
        s.setRenderPriority(android.webkit.WebSettings.RenderPriority.valueOf(priority.name()));
    }

    public void setUseWideViewPort(boolean use) {
        s.setUseWideViewPort(use);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        s.setLoadWithOverviewMode(overview);
    }

    public void setSupportZoom(boolean support) {
        s.setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        s.setBuiltInZoomControls(enabled);
    }

    public void setDisplayZoomControls(boolean enabled) {
        s.setDisplayZoomControls(enabled);
    }

    public void setLayoutAlgorithm(LayoutAlgorithm l) {
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(l.name()));
    }

    public boolean supportMultipleWindows() {
        return s.supportMultipleWindows();
    }

    public void setCacheMode(int mode) {
        s.setCacheMode(mode);
    }

    public void setAllowFileAccess(boolean allow) {
        s.setAllowFileAccess(allow);
    }

    public void setAllowContentAccess(boolean allow) {
        s.setAllowContentAccess(allow);
    }

    @SuppressWarnings("deprecation")
    public void setSavePassword(boolean save) {
        s.setSavePassword(save);
    }

    @SuppressWarnings("deprecation")
    public void setNeedInitialFocus(boolean flag) {
        s.setNeedInitialFocus(flag);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        s.setJavaScriptCanOpenWindowsAutomatically(flag);
    }

    public void setLoadsImagesAutomatically(boolean flag) {
        s.setLoadsImagesAutomatically(flag);
    }

    public void setDefaultTextEncodingName(String encoding) {
        s.setDefaultTextEncodingName(encoding);
    }

    public void setDomStorageEnabled(boolean flag) {
        s.setDomStorageEnabled(flag);
    }

    public void setMixedContentMode(int mode) {
        s.setMixedContentMode(mode);
    }
}
