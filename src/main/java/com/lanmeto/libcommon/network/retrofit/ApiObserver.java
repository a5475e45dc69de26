/*
 * Adapts the RxJava Observer to two callbacks: each onNext goes to onSuccess, and each error is
 * passed through ApiException.handleException before it reaches onFailure.
 */
package com.lanmeto.libcommon.network.retrofit;

import android.support.annotation.NonNull;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class ApiObserver<T> implements Observer<T> {

    /**
     * The disposable is not stored, so this observer offers no way to cancel the subscription.
     */
    @Override
    public void onSubscribe(@NonNull Disposable disposable) {

    }

    @Override
    public void onNext(@NonNull T t) {
        onSuccess(t);
    }

    @Override
    public void onError(@NonNull Throwable e) {
        ApiException apiException = ApiException.handleException(e);
        onFailure(apiException);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onSuccess(@NonNull T t);

    public abstract void onFailure(@NonNull ApiException throwable);
}
