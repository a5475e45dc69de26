/*
 * Counts every setValue and postValue call in version and wraps each observer with the version
 * current at subscription. As a result, observe delivers only values written after the observer
 * registers, while observeAlways starts from -1 and so delivers every value.
 */
package com.lanmeto.libcommon.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer

class VersionedLiveData<T>() : LiveData<T>() {
    var version: Int = -1

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, VersionedObserver(observer, version, this))
    }

    public override fun postValue(value: T) {
        version++
        super.postValue(value)
    }

    public override fun setValue(value: T) {
        version++
        super.setValue(value)
    }

    fun observeAlways(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, VersionedObserver(observer, -1, this))
    }
}
