/*
 * Passes a change to the wrapped observer only when the LiveData's version has risen past the
 * version captured when the observer was wrapped.
 */
package com.lanmeto.libcommon.livedata

import android.arch.lifecycle.Observer

class VersionedObserver<T>(val observer: Observer<T>, val version: Int, private val liveData: VersionedLiveData<T>) : Observer<T> {
    override fun onChanged(t: T?) {
        val current: Int = liveData.version
        if(current > version) {
            observer.onChanged(t)
        }
    }
}
