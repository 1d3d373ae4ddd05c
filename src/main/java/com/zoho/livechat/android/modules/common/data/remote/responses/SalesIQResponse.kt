package com.zoho.livechat.android.modules.common.data.remote.responses

import com.zoho.livechat.android.modules.common.result.SalesIQResult

/** One answer of the chat server: its data on success, its error otherwise. */
data class SalesIQResponse<T>(val data: T?, val isSuccess: Boolean, val error: Error?) {
    /** The server's error body, {"error": {"code": ..., "message": ...}}. */
    class Error(val errorResponse: ErrorResponse?) {
        val code: Int? get() = errorResponse?.error?.code

        val message: String? get() = errorResponse?.error?.message

        class ErrorResponse(val error: Error?) {
            class Error(val code: Int, val message: String?)
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T> SalesIQResponse<T>.toSalesIQResult(): SalesIQResult<T> =
    if (isSuccess) SalesIQResult.success(data as T) else SalesIQResult.Error(error?.message, error?.code)
