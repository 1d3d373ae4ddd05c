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
    val meta: Meta? = null,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val comment: String? = null
) {
    /** The message's kind; [stringValue] is its stored form. */
    enum class g_2(val stringValue: String) {
        Question("question"),
        ReopenQuestion("reopen_question"),
        InfoMessage("info_message"),
        Text("text"),
        Image("image"),
        Video("video"),
        Audio("audio"),
        File("file")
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

    // The visitor's files (the chat window's attachments)
    /** The file a message carries: [MIME] and [type] are its media type, [url] where the chat server keeps it. */
    class Attachment(
        val fileName: String?,
        val filePath: String? = null,
        val MIME: String? = null,
        val size: Long,
        val dim: Dimension? = null,
        val type: String? = null,
        val url: String? = null
    )

    /** The message's file on this device; [duration] of a video or audio in ms (-1 when unknown) and as "mm:ss". */
    class Extras(
        val localFilePath: String?,
        val fileName: String?,
        val localFileSize: Long,
        val duration: Long,
        val durationText: String?,
        val type: ExtrasType
    )

    /** An image's size in pixels. */
    class Dimension(val width: Int, val height: Int)
}
