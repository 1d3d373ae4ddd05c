/*
 * Converts chats to and from rows of the conversations table and removes them. syncConversation
 * flattens a SalesIQChat into ContentValues and writes it through the content resolver at
 * ChatContract.Conversations.contentUri, which MobilistenInitProvider serves from
 * ConversationsDatabase. toChat reverses that mapping for one cursor row. Every method needs the
 * provider's onCreate to have stored the Application first, or the !! in application throws.
 */
package com.zoho.livechat.android.provider

import android.content.ContentResolver
import android.content.ContentValues
import app.chat.ui.ChatUi
import android.database.Cursor
import app.database.ConversationsDatabase
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat

/** The module's database helper: raw queries and the rows of stored chats. */
object ChatSyncManager {
    /**
     * One Gson serves both directions, so the MEDIA and EXTRAS JSON that syncConversation writes
     * is read back by toChat with the same mapping.
     */
    private val gson = Gson()
    /**
     * A getter, so it is read again on each use and fails while MobilistenInitProvider holds no
     * Application.
     */
    private val application get() = MobilistenInitProvider.getApplication()!!

    /**
     * Runs sql with no bind arguments on the database itself, bypassing the provider; the caller
     * must close the cursor.
     */
    @JvmStatic
    fun executeRawQuery(sql: String): Cursor = ConversationsDatabase.getInstance(application).readableDatabase.rawQuery(sql, null)

    /** Stores [chat] as its row: updated when its CONVID is stored, inserted otherwise. */
    @JvmStatic
    fun syncConversation(chat: SalesIQChat?) {
        // A null chat writes nothing.
        chat ?: return
        val values = ContentValues().apply {
            put("CONVID", chat.convID)
            put("CHATID", chat.chid)
            put("RCHATID", chat.rchatid)
            put("VISITORID", chat.visitorid)
            put("STATUS", chat.status)
            // Stored as the enum ordinal, which toChat uses as an index into Type.entries, so
            // reordering that enum changes what existing rows mean.
            put("CHAT_TYPE", chat.type.ordinal)
            put("LMTIME", chat.lastmsgtime)
            put("LAST_INITIATED_TIME", chat.chatLastInitiatedTime)
            put("DEPTID", chat.deptid)
            put("DEPTNAME", chat.departmentName)
            put("QUESTION", chat.question)
            // A null media stays a NULL column rather than the text "null", and toChat's fromJson
            // turns NULL back into null.
            put("MEDIA", chat.media?.let { gson.toJson(it) })
            put("EXTRAS", chat.extras?.let { gson.toJson(it) })
            put("DRAFT", chat.draft)
            put("IS_TRIGGERED_CHAT", chat.isTriggeredChat)
            put("QUEUEPOSITION", chat.queuePosition)
            put("WAITING_TIMER_START_TIME", chat.waitingTimerStartTime)
            put("TIMER_START_TIME", chat.timerStartTime)
            put("TIMER_END_TIME", chat.timerEndTime)
        }
        val resolver = application.contentResolver
        // Update first; zero affected rows means no row has this CONVID, so the same values are
        // inserted instead.
        if (resolver.update(ChatContract.Conversations.contentUri, values, "CONVID=?", arrayOf(chat.convID)) == 0) resolver.insert(ChatContract.Conversations.contentUri, values)
    }

    /** The chat of the cursor's current row. */
    @JvmStatic
    fun toChat(cursor: Cursor): SalesIQChat = with(cursor) {
        // getColumnIndexOrThrow throws when a column is missing, so the cursor must carry every
        // column named below, as a null projection does.
        fun string(column: String) = getString(getColumnIndexOrThrow(column))
        // Gives null for SQL NULL where getLong would give 0, so each caller chooses its own
        // default, such as -1 for queuePosition.
        fun long(column: String) = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getLong(it) }
        SalesIQChat(
            string("CONVID"),
            string("CHATID"),
            string("VISITORID"),
            long("LMTIME") ?: 0L,
            long("STATUS")?.toInt() ?: 0,
            SalesIQChat.Type.entries[long("CHAT_TYPE")?.toInt() ?: 0]
        ).apply {
            rchatid = string("RCHATID")
            deptid = string("DEPTID")
            departmentName = string("DEPTNAME")
            question = string("QUESTION")
            media = gson.fromJson(string("MEDIA"), SalesIQChat.Media::class.java)
            extras = gson.fromJson(string("EXTRAS"), SalesIQChat.Extras::class.java)
            draft = string("DRAFT")
            chatLastInitiatedTime = long("LAST_INITIATED_TIME")
            // True only for a stored 1; NULL or 0 gives false.
            setTriggeredChat(long("IS_TRIGGERED_CHAT") == 1L)
            queuePosition = long("QUEUEPOSITION")?.toInt() ?: -1
            waitingTimerStartTime = long("WAITING_TIMER_START_TIME") ?: 0L
            timerStartTime = long("TIMER_START_TIME")
            timerEndTime = long("TIMER_END_TIME")?.toInt()
        }
    }

    /** Deletes the stored chat of [chatId] (else of [visitorId]), with its messages when [withMessages]; [notify] tells the screens. */
    @JvmStatic
    fun deleteConversation(resolver: ContentResolver, visitorId: String?, chatId: String?, withMessages: Boolean, notify: Boolean) {
        // chatId wins over visitorId; with both null, nothing is deleted and no one is notified.
        // For example, chatId "c1" selects CHATID=? with "c1".
        val (column, id) = if (chatId != null) "CHATID" to chatId else "VISITORID" to (visitorId ?: return)
        // Messages are deleted directly in SIQ_MESSAGES with the same column and id, before the
        // conversation row goes.
        if (withMessages) ConversationsDatabase.getInstance(application).writableDatabase.delete("SIQ_MESSAGES", "$column=?", arrayOf(id))
        resolver.delete(ChatContract.Conversations.contentUri, "$column=?", arrayOf(id))
        // Runs only after both deletes.
        if (notify) ChatUi.onChatStatusChanged()
    }
}
