/*
 * A message as the messages store keeps it: ids of its conversation, chat and visitor, its type as
 * text and its status as a number. Card data, attachment, extras, the responded message and the
 * reply are held as JSON text, alongside flags and its times.
 */
package com.zoho.livechat.android.modules.messages.data.local.entities

/** A stored message: a row of SIQ_MESSAGES, keyed by [messageUID]. */
data class MessageEntity(
    val conversationId: String?,
    val visitorId: String?,
    val chatId: String?,
    val rChatId: String?,
    val messageId: String?,
    val messageType: String,
    val status: Int,
    val messageUID: String,
    val sender: String?,
    val message: String?,
    val displayName: String?,
    val attachment: String?,
    val meta: String?,
    val respondedMessage: String?,
    val comment: String?,
    val extras: String?,
    val replyTo: String?,
    val isBot: Boolean,
    val botId: String?,
    val operatorId: String?,
    val readStatus: String?,
    val translation: String?,
    val editInfo: String?,
    val deleteInfo: String?,
    val isEdited: Boolean,
    val threadInfo: String?,
    val time: Time
) {
    /**
     * toEntity writes both clientTime and serverTime from the message's server time, or 0 when
     * there is none, and previousMessageTime as -1; toMessage reads only serverTime.
     */
    data class Time(val clientTime: Long, val serverTime: Long, val previousMessageTime: Long)
}
