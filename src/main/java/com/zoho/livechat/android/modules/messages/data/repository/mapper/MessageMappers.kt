/*
 * Converts between the domain Message and the stored MessageEntity. The type travels as its string
 * value, the status as its ordinal, and object fields as Gson JSON text. Entity fields the message
 * lacks are written as null or false and are not read back.
 */
package com.zoho.livechat.android.modules.messages.data.repository.mapper

import android.content.Context
import com.google.gson.Gson
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

/**
 * A type string that matches no stringValue gives a null type, and an ordinal out of range gives a
 * null status. isDeleted is true whenever deleteInfo holds anything. respondedMessage decodes into
 * a generic Gson tree.
 */
fun MessageEntity.toMessage(context: Context, gson: Gson): Message? = Message(
    conversationId,
    chatId,
    messageId,
    messageUID,
    Message.Type.entries.firstOrNull { it.stringValue == messageType },
    Message.Status.entries.getOrNull(status),
    message,
    time.serverTime,
    respondedMessage?.let { gson.fromJson(it, Any::class.java) },
    deleteInfo != null,
    meta = meta?.let { gson.fromJson(it, Message.Meta::class.java) },
    attachment = attachment?.let { gson.fromJson(it, Message.Attachment::class.java) },
    extras = extras?.let { gson.fromJson(it, Message.Extras::class.java) },
    comment = comment,
    replyTo = replyTo,
    sender = sender
)

object MessageMapper {
    // A missing type becomes InfoMessage, and a missing status becomes Sent, stored as 1. A
    // missing unique id becomes the server time as text, for example 1700 gives "1700", or "null"
    // when the time is also absent. A null sender is stored empty.
    @JvmStatic
    fun toEntity(message: Message, gson: Gson, visitorId: String): MessageEntity = MessageEntity(
        message.conversationId, visitorId, message.chatId, null, message.id,
        (message.messageType ?: Message.Type.InfoMessage).stringValue, (message.status ?: Message.Status.Sent).ordinal,
        message.uniqueID ?: message.serverTime.toString(), message.sender.orEmpty(), message.content,
        null, message.attachment?.let { gson.toJson(it) }, message.meta?.let { gson.toJson(it) }, message.respondedMessage?.let { gson.toJson(it) },
        message.comment, message.extras?.let { gson.toJson(it) }, message.replyTo?.let { gson.toJson(it) },
        false,
        null, null, null, null, null, null,
        false,
        null,
        MessageEntity.Time(message.serverTime ?: 0L, message.serverTime ?: 0L, -1L)
    )
}
