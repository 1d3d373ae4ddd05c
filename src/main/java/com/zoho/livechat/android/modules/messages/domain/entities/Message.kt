package com.zoho.livechat.android.modules.messages.domain.entities

import app.messages.MessagesRepository
import com.zoho.livechat.android.modules.messages.data.repository.mapper.g
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient

/** A message of a conversation, as the screens and the store read it. */
data class Message(
    val conversationId: String?,
    val chatId: String?,
    val id: String?,
    val uniqueID: String?,
    val messageType: g_2?,
    val status: f_2?,
    val content: String?,
    val serverTime: Long?,
    val respondedMessage: Any? = null,
    val isDeleted: Boolean = false,
    val meta: Meta? = null
) {
    /** The message's kind; [stringValue] is its stored form. */
    enum class g_2(val stringValue: String) {
        Question("question"),
        ReopenQuestion("reopen_question"),
        InfoMessage("info_message"),
        Text("text")
    }

    /** The message's delivery status; stored by ordinal. */
    enum class f_2 {
        Sending,
        Sent,
        Failure
    }

    /** What a message carries beside its text for the window (input cards and their answers). */
    class Meta

    /** The stored messages looked up by id; [c] is the lookup. */
    class b_2 private constructor() {
        /** The stored message whose unique id or server id is [id]. */
        fun a(id: String?): Message? {
            val application = MobilistenInitProvider.getApplication() ?: return null
            return id?.let { MessagesRepository.getInstance(application).getMessage(it)?.g(application, ApiClient.getGson()) }
        }

        companion object {
            @JvmField
            val c = b_2()
        }
    }
}
