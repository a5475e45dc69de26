/*
 * Three states of a request: still loading, succeeded, or failed.
 */
package com.lanmeto.libcommon.retrofit

/**
 * 请求状态
 */
enum class Status {
    LOADING,
    SUCCESS,
    FAILURE
}
