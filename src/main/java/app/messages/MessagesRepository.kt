package app.messages

import android.app.Application
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.database.ConversationsDatabase
import com.google.gson.Gson
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.messages.data.local.entities.MessageEntity
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update

/** The stored messages (SIQ_MESSAGES): ids and status in columns, the whole entity as JSON. */
class MessagesRepository private constructor(private val application: Application) {
    private val gson = Gson()
    private val database: SQLiteDatabase get() = ConversationsDatabase.getInstance(application).writableDatabase

    /** Stores [entity] under its uid; one already stored is replaced only when [replace] is set. */
    fun syncMessage(entity: MessageEntity, replace: Boolean) {
        val values = ContentValues().apply {
            put("MSGUID", entity.messageUID)
            put("CONVID", entity.conversationId)
            put("VISITORID", entity.visitorId)
            put("CHATID", entity.chatId)
            put("RCHATID", entity.rChatId)
            put("MSGID", entity.messageId)
            put("MSG_TYPE", entity.messageType)
            put("STATUS", entity.status)
            put("TIME", entity.time.clientTime)
            put("DATA", gson.toJson(entity))
        }
        val conflict = if (replace) SQLiteDatabase.CONFLICT_REPLACE else SQLiteDatabase.CONFLICT_IGNORE
        database.insertWithOnConflict("SIQ_MESSAGES", null, values, conflict)
        changes.update { it + 1 }
    }

    fun saveMessage(entity: MessageEntity) = syncMessage(entity, true)

    /** Gives the messages of conversation [conversationId] (or only message [messageUID]) the server's ids. */
    fun updateConversationIds(messageUID: String?, conversationId: String, visitorId: String, chatId: String?, rChatId: String?) {
        val values = ContentValues().apply {
            put("VISITORID", visitorId)
            put("CHATID", chatId)
            put("RCHATID", rChatId)
        }
        if (messageUID == null) {
            database.update("SIQ_MESSAGES", values, "CONVID=?", arrayOf(conversationId))
        } else {
            database.update("SIQ_MESSAGES", values, "CONVID=? AND MSGUID=?", arrayOf(conversationId, messageUID))
        }
        changes.update { it + 1 }
    }

    /** Sets the status of the [type] messages of the conversation known by [id] (its conversation, visitor or chat id). */
    fun updateMessageStatus(id: String, type: Message.Type, status: Message.Status) {
        val values = ContentValues().apply { put("STATUS", status.ordinal) }
        database.update("SIQ_MESSAGES", values, "(CONVID=? OR VISITORID=? OR CHATID=?) AND MSG_TYPE=?", arrayOf(id, id, id, type.stringValue))
        changes.update { it + 1 }
    }

    /** Marks the messages still being sent in a triggered conversation as sent, once it has its chat. */
    fun updateTriggeredChat(conversationId: String?) {
        conversationId ?: return
        val values = ContentValues().apply { put("STATUS", Message.Status.Sent.ordinal) }
        database.update("SIQ_MESSAGES", values, "CONVID=? AND STATUS=?", arrayOf(conversationId, Message.Status.Sending.ordinal.toString()))
        changes.update { it + 1 }
    }

    fun getLastMessage(chatId: String): SalesIQResult<MessageEntity?> =
        SalesIQResult.success(query("CHATID=?", arrayOf(chatId), "TIME DESC").firstOrNull())

    /** The [type] messages of the conversation [conversationId] or chat [chatId], oldest first. */
    fun getMessages(conversationId: String, chatId: String, type: Message.Type): SalesIQResult<Flow<List<MessageEntity>>> =
        SalesIQResult.success(flow { emit(query("(CONVID=? OR CHATID=?) AND MSG_TYPE=?", arrayOf(conversationId, chatId, type.stringValue), "TIME")) })

    /** The messages of conversation [conversationId] or chat [chatId], oldest first; read again after each change to the store. */
    fun streamMessages(conversationId: String, chatId: String): Flow<List<MessageEntity>> =
        changes.map { query("CONVID=? OR CHATID=?", arrayOf(conversationId, chatId), "TIME") }.flowOn(Dispatchers.IO)

    /** The stored message whose unique id or server id is [id]. */
    fun getMessage(id: String): MessageEntity? = query("MSGUID=? OR MSGID=?", arrayOf(id, id), "TIME").firstOrNull()

    /** Deletes the stored message whose unique id or server id is [id]. */
    fun deleteMessage(id: String) {
        database.delete("SIQ_MESSAGES", "MSGUID=? OR MSGID=?", arrayOf(id, id))
        changes.update { it + 1 }
    }

    private fun query(selection: String, args: Array<String>, orderBy: String): List<MessageEntity> =
        database.query("SIQ_MESSAGES", null, selection, args, null, null, orderBy).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                fun string(column: String) = it.getString(it.getColumnIndexOrThrow(column))
                gson.fromJson(string("DATA"), MessageEntity::class.java).copy(
                    conversationId = string("CONVID"),
                    visitorId = string("VISITORID"),
                    chatId = string("CHATID"),
                    rChatId = string("RCHATID"),
                    messageId = string("MSGID"),
                    status = it.getInt(it.getColumnIndexOrThrow("STATUS"))
                )
            }.toList()
        }

    /** Drops the [type] messages of chat [chatId]. */
    fun deleteMessages(chatId: String, type: Message.Type) {
        database.delete("SIQ_MESSAGES", "CHATID=? AND MSG_TYPE=?", arrayOf(chatId, type.stringValue))
    }

    companion object {
        @Volatile private var instance: MessagesRepository? = null

        /** Counts the writes to the store, so that streams read again after each. */
        private val changes = MutableStateFlow(0)

        @JvmStatic
        fun getInstance(application: Application): MessagesRepository =
            instance ?: synchronized(this) { instance ?: MessagesRepository(application).also { instance = it } }
    }
}
