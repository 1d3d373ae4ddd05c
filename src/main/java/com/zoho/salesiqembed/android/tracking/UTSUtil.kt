package com.zoho.salesiqembed.android.tracking

import app.scope.AppScope
import app.visitor.VisitorStore
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient
import http.ApiRequest
import kotlinx.coroutines.launch

/** The visitor's tracking: what the visitor did in the app reaches the chat server. */
object UTSUtil {
    /** Records the app's custom action [name] for the visitor. */
    @JvmStatic
    fun performCustomAction(name: String?) {
        val store = VisitorStore.getInstance(MobilistenInitProvider.getApplication() ?: return)
        AppScope.getScope().launch {
            ApiClient.request<Unit>(ApiRequest("/api/${store.getScreenName()}/actions", mapOf("visitorId" to store.getVisitorId(), "name" to name)), null)
        }
    }
}
