package app.chat.ui

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zoho.livechat.android.provider.MobilistenInitProvider

/** Tells the open chat screens what happened to a conversation, over the "receivelivechat" broadcast. */
object ChatUi {
    private fun broadcast(message: String, extras: Intent.() -> Unit = {}) {
        val application = MobilistenInitProvider.getApplication() ?: return
        LocalBroadcastManager.getInstance(application).sendBroadcast(Intent("receivelivechat").putExtra("message", message).apply(extras))
    }

    @JvmStatic
    fun onCallQueued(visitorId: String, mediaId: String?) = broadcast("refreshchatlist") {
        putExtra("visitor_id", visitorId)
        putExtra("media_id", mediaId)
    }

    /** A triggered chat got its conversation: the window showing it loads it again. */
    @JvmStatic
    fun onTriggeredChatStarted(acknowledgementKey: String) = broadcast("triggered_chat") {
        putExtra("acknowledgement_key", acknowledgementKey)
        putExtra("must_force_load_triggered_chat", true)
    }

    @JvmStatic
    fun onChatStatusChanged() = broadcast("refreshchatlist")

    /** Shows chat [chatId] (conversation [convId]) in the chat window; one that is [offline] loads as an offline case. */
    @JvmStatic
    fun refreshChat(chatId: String?, convId: String?, offline: Boolean) = broadcast("refreshchat") {
        putExtra("chid", chatId)
        putExtra("conversation_id", convId)
        if (offline) putExtra("offlinecase", true)
    }

    /** Someone in the chat whose reference id is [rchatid] is typing, or stopped. */
    @JvmStatic
    fun onTyping(rchatid: String?, typing: Boolean) = broadcast("ontyping") {
        putExtra("chid", rchatid)
        putExtra("typing", typing)
    }

    /** The chat socket resumed its session. */
    @JvmStatic
    fun onReconnected() = broadcast("wmsconnect")
}
