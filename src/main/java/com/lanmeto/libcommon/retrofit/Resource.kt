/*
 * Pairs a request state with its Result: loading carries none, success wraps the data, and failure
 * wraps an ApiErrorException. Both accessors return null while loading and otherwise delegate to
 * the Result.
 */
package com.lanmeto.libcommon.retrofit

class Resource<T> constructor(
    val status: Status,
    val result: Result<T>?
) {
    companion object {
        fun <T> loading(): Resource<T> =
            Resource(
                Status.LOADING,
                null
            )

        fun <T : Any> success(data: T): Resource<T> =
            Resource(
                Status.SUCCESS,
                Result.success(data)
            )

        fun <T> failure(exception: ApiErrorException) =
            Resource<T>(
                Status.FAILURE,
                Result.failure(exception)
            )
    }

    val isLoading: Boolean
        get() = status == Status.LOADING

    val isSuccess: Boolean
        get() = status == Status.SUCCESS

    val isFailure: Boolean
        get() = status == Status.FAILURE

    /**
     * A null result, which only the public constructor can produce, also yields null here.
     */
    fun getOrNull(): T? =
        if (!isLoading) result?.getOrNull() else null

    fun exceptionOrNull(): ApiErrorException? =
        if (!isLoading) result?.exceptionOrNull() else null
}
