package com.zoho.livechat.android.modules.messages.domain.entities

import app.messages.MessagesRepository
import com.google.gson.JsonElement
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.provider.MobilistenInitProvider
import http.ApiClient

/** A message of a conversation, as the screens and the store read it. */
data class Message(
    val conversationId: String?,
    val chatId: String?,
    val id: String?,
    val uniqueID: String?,
    val messageType: Type?,
    val status: Status?,
    val content: String?,
    val serverTime: Long?,
    val respondedMessage: Any? = null,
    val isDeleted: Boolean = false,
    val meta: Meta? = null,
    val attachment: Attachment? = null,
    val extras: Extras? = null,
    val comment: String? = null,
    val replyTo: Any? = null,
    /** Who sent it; empty for the visitor's own messages. */
    val sender: String? = null
) {
    /** Set by the message list on its newest message: only that one offers a card's input. */
    var isLastMessage = false

    val hasComment: Boolean get() = !comment.isNullOrEmpty()

    /** The message's kind; [stringValue] is its stored form. */
    enum class Type(val stringValue: String) {
        Question("question"),
        ReopenQuestion("reopen_question"),
        InfoMessage("info_message"),
        Text("text"),
        Image("image"),
        Video("video"),
        Audio("audio"),
        File("file"),
        WidgetInputName("widget_input_name"),
        WidgetInputEmail("widget_input_email"),
        WidgetInputPassword("widget_input_password"),
        WidgetInputDropdown("widget_input_dropdown"),
        /** A card whose button opens a sheet of the input card's options. */
        WidgetActions("widget_actions")
    }

    /** The message's delivery status; stored by ordinal. */
    enum class Status {
        Sending,
        Sent,
        Failure,
        Uploading;

        companion object {
            @JvmStatic
            fun isFailed(status: Status?): Boolean = status == Failure
        }
    }

    /** What a message carries beside its text: a picture to show and the input it asks for. */
    class Meta(val displayCard: DisplayCard? = null, val inputCard: InputCard? = null) {
        class DisplayCard(val image: String?)

        /**
         * [options] is a JSON array of {"label", "value", "selected"?}; 0 selections means no limit. [type] is the
         * kind of the card's message, whose row asks the input.
         */
        class InputCard(
            val label: String? = null,
            val placeholder: String? = null,
            val value: String? = null,
            val error: List<String>? = null,
            val options: JsonElement? = null,
            val isMultiple: Boolean? = null,
            val maximumSelection: Int = 0,
            val minimumSelection: Int = 0,
            val selectLabel: String? = null,
            val type: Type? = null
        )
    }

    class RespondedMessage {
        /** One chosen option of a dropdown card. */
        data class Value(val value: String?, val label: String?) {
            companion object {
                @JvmStatic
                fun getLabels(values: List<Value>): List<String?> = values.map { it.label }
            }
        }
    }

    /** The stored messages looked up by id; [INSTANCE] is the lookup. */
    class Lookup private constructor() {
        /** The stored message whose unique id or server id is [id]. */
        fun find(id: String?): Message? {
            val application = MobilistenInitProvider.getApplication() ?: return null
            return id?.let { MessagesRepository.getInstance(application).getMessage(it)?.toMessage(application, ApiClient.getGson()) }
        }

        companion object {
            @JvmField
            val INSTANCE = Lookup()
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
