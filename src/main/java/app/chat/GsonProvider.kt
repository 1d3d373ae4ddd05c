/*
 * Supplies the ApiClient's Gson instance when called as a no-argument function.
 */
package app.chat

import com.google.gson.Gson
import http.ApiClient

internal object GsonProvider : () -> Gson {
    override fun invoke(): Gson = ApiClient.getGson()
}
