package com.zoho.livechat.android.modules.conversations.data.remote.entities

import com.zoho.livechat.android.modules.calls.data.model.MediaResponse

/** A conversation as the chat server returns it when one is opened or left as a message. */
class ConversationResponse(
    val acknowledgementKey: String,
    val type: Type?,
    val chatId: String,
    /** The visitor id the server gave this conversation. */
    val id: String,
    val wmsChatId: String?,
    val referenceId: String?,
    val lastModifiedTime: Long?,
    val startTime: String?,
    val endTime: Long?,
    val missedTime: Long?,
    val question: String?,
    val department: Department?,
    val chatStatus: ChatStatus?,
    val attender: Attender?,
    val mediaData: MediaResponse?,
    val queueType: String?,
    val module: String?,
    val currentPosition: Int,
    val averageResponseTime: Long?
) {
    enum class Type {
        Chat,
        Call
    }

    class Department(val id: String?, val name: String?)

    class ChatStatus(val state: Int?)

    class Attender(val id: String?, val imageKey: String?, val name: String?, val callEnabled: Boolean, val isBot: Boolean)
}
