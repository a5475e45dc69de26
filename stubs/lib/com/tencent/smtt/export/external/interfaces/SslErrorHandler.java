// Stand-in for the Tencent X5 web view (com.tencent.smtt): decides a load that hit a certificate error.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
