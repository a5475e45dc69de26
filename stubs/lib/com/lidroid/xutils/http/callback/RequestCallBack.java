// Stand-in for xUtils 2 (com.lidroid.xutils): what a request reports, always on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /** msg is the reply body when the server answered with an error status, else the error's message. */
    public abstract void onFailure(HttpException error, String msg);

    /** total is -1 when the length is unknown. */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    /** The request was stopped through HttpHandler.pause(). */
    public void onPause(long total, long current) {
    }
}
