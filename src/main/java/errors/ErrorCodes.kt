package errors

import com.zoho.livechat.android.modules.common.result.SalesIQResult
import http.ApiClient

/** The code of a request that got no answer from the chat server. */
object NetworkErrorCode {
    const val code = ApiClient.NETWORK_ERROR_CODE
}

/** The message to show for a failed call of one of the module's parts. */
object ErrorResolver {
    enum class Module { Conversations }

    fun resolve(error: SalesIQResult.Error, module: Module): SalesIQResult.Error =
        if (!error.message.isNullOrBlank()) error else SalesIQResult.Error("$module request failed (${error.code})", error.code, error.exception)
}
