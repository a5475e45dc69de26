// Stand-in for the Tencent X5 web view (com.tencent.smtt): why a request failed to load.
package com.tencent.smtt.export.external.interfaces;

public interface WebResourceError {
    int getErrorCode();

    CharSequence getDescription();
}
