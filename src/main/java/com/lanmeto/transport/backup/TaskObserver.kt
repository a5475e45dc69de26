/*
 * Callback a task uses to push its updated data of type T.
 */
package com.lanmeto.transport.backup

interface TaskObserver<T> {
    fun onUpdate(data: T)
}
