package com.lanmeto.libcommon.retrofit

/**
 * 成功值或失败异常的结果封装
 *
 */
class Result<out T>(val value: Any?) {

    /**
     * Any value not wrapped in Failure counts as success, including null.
     */
    val isSuccess: Boolean
        get() = value !is Failure

    val isFailure: Boolean
        get() = value is Failure

    /**
     * Returns the encapsulated value if this instance represents [success][isSuccess] or `null`
     * if it is [failure][isFailure].
     */
    @Suppress("UNCHECKED_CAST")
    fun getOrNull(): T? =
        when {
            // T is erased, so this cast is unchecked and hands back value unchanged.
            isFailure -> null
            else -> value as? T
        }

    /**
     * Returns the encapsulated [ApiErrorException] if this instance represents [failure][isFailure] or `null`
     * if it is [success][isSuccess].
     */
    fun exceptionOrNull(): ApiErrorException? =
        when (value) {
            is Failure -> value.exception
            else -> null
        }

    override fun toString(): String =
        when (value) {
            is Failure -> value.toString() // "Failure($exception)"
            else -> "Success($value)"
        }

    // companion with constructors
    companion object {
        /**
         * Returns an instance that encapsulates the given [value] as successful value.
         */
        fun <T> success(value: T): Result<T> =
            Result(value)

        /**
         * Returns an instance that encapsulates the given [exception] as failure.
         */
        fun <T> failure(exception: ApiErrorException): Result<T> =
            Result(Failure(exception))
    }
    /**
     * Failures are wrapped so that success(someApiErrorException) still counts as a success value
     * and is not taken as a failure.
     */
    class Failure(val exception: ApiErrorException) {
        /**
         * Two failures are equal when their exceptions are equal, and hashCode follows the same
         * rule.
         */
        override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception // 判断异常是否相等
        override fun hashCode(): Int = exception.hashCode()
        override fun toString(): String = "Failure($exception)"
    }
}
