package http

import app.api.ApiErrorParser
import app.config.SdkConfig
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.HttpRequest

/** A call to the chat server: [path] under [SdkConfig.serverUrl], with a JSON [body]. */
class ApiRequest(val path: String, val body: Any)

/**
 * The module's HTTP client. The chat server answers {"data": ...} on success and
 * {"error": {"code": ..., "message": ...}} otherwise.
 */
object ApiClient {
    /** The code of a call that got no answer: no server address, or the server could not be reached. */
    const val NETWORK_ERROR_CODE = 600

    private val gson = Gson()

    @JvmStatic
    fun getGson(): Gson = gson

    /** Sends [request]; the answer's data is read as [dataType] (none when null). */
    suspend fun <T> request(request: ApiRequest, dataType: Type?): SalesIQResponse<T> = withContext(Dispatchers.IO) {
        try {
            val serverUrl = SdkConfig.serverUrl ?: error("SdkConfig.serverUrl is not set")
            val connection = HttpRequest.post(serverUrl.trimEnd('/') + request.path, request.body)
            val code = connection.responseCode
            val text = (if (code < 400) connection.inputStream else connection.errorStream)?.bufferedReader()?.use { it.readText() }.orEmpty()
            connection.disconnect()
            if (code in 200..299) {
                val data = dataType?.let { JsonParser.parseString(text).asJsonObject.get("data") }?.takeUnless { it.isJsonNull }
                SalesIQResponse(data?.let { gson.fromJson<T>(it, dataType) }, true, null)
            } else {
                failure(code, ApiErrorParser.parseErrorCode(text), ApiErrorParser.parseErrorMessage(text))
            }
        } catch (e: Exception) {
            failure(0, NETWORK_ERROR_CODE, e.message)
        }
    }

    /** A streamed call to [pathFormat] under /api/, filled with [args]; null while there is no server address. */
    @JvmStatic
    fun createRequest(pathFormat: String, vararg args: Any?): HttpRequest.Request? =
        SdkConfig.serverUrl?.let { HttpRequest.Request(it.trimEnd('/') + "/api/" + String.format(pathFormat, *args)) }

    private fun <T> failure(status: Int, code: Int, message: String?): SalesIQResponse<T> = SalesIQResponse(
        null, false,
        SalesIQResponse.Error(SalesIQResponse.Error.ErrorResponse(SalesIQResponse.Error.ErrorResponse.Error(if (code == -1) status else code, message)))
    )
}
