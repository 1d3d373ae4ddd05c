/*
 * Carries a call's outcome as Success or Error: map transforms only a success's data and returns
 * an Error unchanged, and asSalesIQResult turns a Kotlin Result into either, keeping a failure's
 * throwable and message with a null code.
 */
package com.zoho.livechat.android.modules.common.result

/** The outcome of one of the module's calls: a [Success] with its data, or an [Error]. */
sealed class SalesIQResult<out T> {
    /**
     * Only Success overrides this, so an Error's data is always null.
     */
    open val data: T? get() = null
    val isSuccess: Boolean get() = this is Success
    val error: Error? get() = this as? Error

    class Success<out T>(override val data: T) : SalesIQResult<T>()

    class Error(val message: String?, val code: Int?, val exception: Throwable? = null) : SalesIQResult<Nothing>()

    inline fun <R> map(transform: (T) -> R): SalesIQResult<R> = when (this) {
        is Success -> Success(transform(data))
        is Error -> this
    }

    companion object {
        fun <T> success(data: T): SalesIQResult<T> = Success(data)
        fun emptySuccess(): SalesIQResult<Unit> = Success(Unit)
        fun error(error: Error): SalesIQResult<Nothing> = error
        fun failure(throwable: Throwable): SalesIQResult<Nothing> = Error(throwable.message, null, throwable)
    }
}

fun <T> Result<T>.asSalesIQResult(): SalesIQResult<T> = fold({ SalesIQResult.success(it) }, { SalesIQResult.failure(it) })
