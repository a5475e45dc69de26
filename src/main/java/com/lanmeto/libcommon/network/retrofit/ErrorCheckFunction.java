/*
 * Map step that throws an ApiException for any response whose text parses as JSON with a nonzero
 * errcode. All other responses pass through unchanged.
 */
package com.lanmeto.libcommon.network.retrofit;

import com.lanmeto.libcommon.R;

import io.reactivex.functions.Function;

/**
 * 错误检查的调函数.
 */
public final class ErrorCheckFunction implements Function {

    /**
     * Stateless, so one shared instance serves every stream.
     */
    public static final ErrorCheckFunction INSTANCE = new ErrorCheckFunction();

    private ErrorCheckFunction() {

    }

    @Override
    public final Object apply(Object response) throws Exception {
        // Works from toString, so the response must print as its JSON body; non-JSON or empty text
        // passes through.
        ApiException apiException = ApiException.createApiException(response.toString());
        if (apiException != null && apiException.errorCode != 0) {
            if (apiException.errorCode == 500001) {
                apiException.errorMsg = ApiException.getString(R.string.login_config_server_notvalid);
            }
            // The broadcast happens here, before the exception is thrown downstream.
            apiException.mReLogin = apiException.remoteNoticeAction();
            throw apiException;
        }
        return response;
    }
}
