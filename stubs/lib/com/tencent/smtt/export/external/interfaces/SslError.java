// Stand-in for the Tencent X5 web view (com.tencent.smtt): a certificate error of the page being loaded.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
