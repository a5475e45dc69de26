/*
 * Wraps a stream so that server error bodies become ApiException failures, every other error is
 * normalized by handleException, and the result is delivered on the main thread.
 */
package com.lanmeto.libcommon.network.retrofit;

import com.lanmeto.libcommon.rx.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * 专门处理数据接口异常.
 */
public class ErrorTransformer<T> implements ObservableTransformer<T, T> {

    private ErrorTransformer() {

    }

    /**
     * The private constructor forces use of create(), which infers T at the call site.
     */
    public static <T> ErrorTransformer<T> create() {
        return new ErrorTransformer<>();
    }

    @SuppressWarnings("unchecked")
    @Override
    public ObservableSource<T> apply(Observable<T> upstream) {
        // 错误检查原样返回数据, 类型不变
        return ((Observable<T>) upstream.map(ErrorCheckFunction.INSTANCE))
                .onErrorResumeNext(
                        throwable -> {
                            throwable.printStackTrace();
                            // The ApiException thrown by the error check also passes through here,
                            // and handleException returns it as is.
                            return Observable.error(ApiException.handleException(throwable));

                        })
                .compose(RxSchedulers.ioToMain());
    }
}
