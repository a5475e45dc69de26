/*
 * Reusable ObservableTransformers for compose(); both subscribe and unsubscribe on the IO pool and
 * differ only in where downstream items are delivered.
 */
package com.lanmeto.libcommon.rx;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxSchedulers {

    private RxSchedulers() {

    }

    public static <T> ObservableTransformer<T, T> ioToIo() {

        return observable -> observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(Schedulers.io());
    }

    public static <T> ObservableTransformer<T, T> ioToMain() {

        // Delivers items on the Android main thread, so subscribers can update views.
        return observable -> observable.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

    }
}
