/*
 * Saves a chat draft with one suspending call. The path is built from the visitor store's screen
 * name and chid, and the server's response goes back to the caller.
 */
package app.api

import app.visitor.VisitorStore
import com.zoho.livechat.android.modules.common.data.remote.responses.SalesIQResponse
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient
import http.ApiRequest

/** Keeps the visitor's unsent text [draft] of chat [chid] on the chat server. */
class SaveDraftRequest(private val visitorId: String?, private val draft: String?, private val sid: String?, private val chid: String?) {
    suspend fun execute(): SalesIQResponse<Unit>? {
        // Null here means no request was made, because no application or screen name is known.
        val screenName = MobilistenInitProvider.getApplication()?.let { VisitorStore.getInstance(it).getScreenName() } ?: return null
        return ApiClient.request(
            ApiRequest("/api/$screenName/conversations/$chid/draft", mapOf("visitorId" to visitorId, "sid" to sid, "draft" to draft)),
            null
        )
    }
}
