/*
 * Sends one translation consent call to the chat server. The URL is built from the visitor store's
 * screen name, and the request is fired without waiting.
 */
package app.api

import app.scope.AppScope
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient
import http.ApiRequest
import kotlinx.coroutines.launch

/** Tells the chat server whether visitor [visitorId] accepts translation of the chat into [language]. */
class ChatSendRequest(private val visitorId: String?, private val language: String?, private val accepted: Boolean) {
    fun send() {
        // With no application or no stored screen name, nothing is sent and the caller is not
        // told.
        val screenName = MobilistenInitProvider.getApplication()?.let { VisitorStore.getInstance(it).getScreenName() } ?: return
        AppScope.getScope().launch {
            // Nothing here reads the response, and send returns before the call finishes.
            ApiClient.request<Unit>(
                ApiRequest("/api/$screenName/translation", mapOf("visitorId" to visitorId, "language" to language, "accepted" to accepted)),
                null
            )
        }
    }
}
