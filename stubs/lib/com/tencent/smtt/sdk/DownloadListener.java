// Stand-in for the Tencent X5 web view (com.tencent.smtt): told when a page link starts a download (Android's listener).
package com.tencent.smtt.sdk;

public interface DownloadListener extends android.webkit.DownloadListener {
}
