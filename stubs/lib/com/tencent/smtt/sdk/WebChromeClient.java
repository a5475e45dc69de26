// Stand-in for the Tencent X5 web view (com.tencent.smtt): page progress and title reports from the wrapped Android WebView.
package com.tencent.smtt.sdk;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }
}
