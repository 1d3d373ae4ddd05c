package messaging

import api.ChatActionListener
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient
import http.ApiRequest

/** Sends the visitor's message [content] into the conversation [chid] on the chat server and tells [callback] how it went. */
class MessageSender(
    private val content: String?,
    private val visitorId: String?,
    private val messageId: String?,
    private val chid: String?,
    private val callback: ChatActionListener
) {
    suspend fun run() {
        val screenName = VisitorStore.getInstance(MobilistenInitProvider.getApplication()!!).getScreenName()
        val body = mapOf("visitorId" to visitorId, "messageId" to messageId, "content" to content)
        val response = ApiClient.request<Unit>(ApiRequest("/api/$screenName/conversations/$chid/messages", body), null)
        val error = response.error
        if (response.isSuccess) callback.onSuccess() else callback.onFailure(visitorId, error?.code ?: -1, error?.message)
    }
}
