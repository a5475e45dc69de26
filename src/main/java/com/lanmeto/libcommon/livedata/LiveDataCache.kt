/*
 * Keeps one VersionedLiveData per name for the process lifetime, creating it on first lookup.
 */
package com.lanmeto.libcommon.livedata

object LiveDataCache {
    private val cache = HashMap<String, VersionedLiveData<*>>()

    fun <T> getOrCreate(name: String): VersionedLiveData<T>? {
        if (!cache.containsKey(name)) {
            cache[name] = VersionedLiveData<T>()
        }
        return cache[name] as? VersionedLiveData<T>
    }
}
