package com.zoho.livechat.android.modules.messages.data.repository.mapper

import android.content.Context
import com.google.gson.Gson
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message

fun MessageEntity.g(context: Context, gson: Gson): Message? = Message(
    conversationId,
    chatId,
    messageId,
    messageUID,
    Message.g_2.entries.firstOrNull { it.stringValue == messageType },
    Message.f_2.entries.getOrNull(status),
    message,
    time.serverTime,
    respondedMessage?.let { gson.fromJson(it, Any::class.java) },
    deleteInfo != null,
    attachment = attachment?.let { gson.fromJson(it, Message.Attachment::class.java) },
    extras = extras?.let { gson.fromJson(it, Message.Extras::class.java) },
    comment = comment
)

object a_2 {
    @JvmStatic
    fun a(message: Message, gson: Gson, visitorId: String): MessageEntity = MessageEntity(
        message.conversationId, visitorId, message.chatId, null, message.id,
        (message.messageType ?: Message.g_2.InfoMessage).stringValue, (message.status ?: Message.f_2.Sent).ordinal,
        message.uniqueID ?: message.serverTime.toString(), "", message.content,
        null, message.attachment?.let { gson.toJson(it) }, null, message.respondedMessage?.let { gson.toJson(it) },
        message.comment, message.extras?.let { gson.toJson(it) }, null,
        false,
        null, null, null, null, null, null,
        false,
        null,
        MessageEntity.Time(message.serverTime ?: 0L, message.serverTime ?: 0L, -1L)
    )
}
