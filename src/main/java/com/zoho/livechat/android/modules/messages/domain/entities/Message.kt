package com.zoho.livechat.android.modules.messages.domain.entities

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
    val respondedMessage: Any? = null
) {
    /** The message's kind; [stringValue] is its stored form. */
    enum class g_2(val stringValue: String) {
        Question("question"),
        ReopenQuestion("reopen_question"),
        InfoMessage("info_message")
    }

    /** The message's delivery status; stored by ordinal. */
    enum class f_2 {
        Sending,
        Sent,
        Failure
    }
}
