/*
 * Reads visitor values through VisitorStore, updates conversation rows through the content
 * provider, and keeps per-chat numbers in ChatStorage. Methods returning a result catch and log
 * exceptions as an Error; saveDraft and updateChatQueueDetails let them propagate. Rows match by
 * conversation or chat id, except queue position, which matches chat id only.
 */
package com.zoho.livechat.android.modules.conversations.data.local

import android.app.Application
import android.content.ContentValues
import app.attributes.ConversationAttributes
import app.attributes.ConversationAttributesStore
import app.storage.ChatStorage
import app.visitor.VisitorStore
import com.google.gson.Gson
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.asSalesIQResult
import com.zoho.livechat.android.provider.ChatContract
import com.zoho.livechat.android.utils.LiveChatUtil

/** The stored side of conversations: their rows, per-chat values and the visitor's chat settings. */
class ConversationsLocalDataSource(private val application: Application) {
    /**
     * A getter, so each use fetches the process-wide store.
     */
    private val visitorStore get() = VisitorStore.getInstance(application)
    private val chatStorage by lazy { ChatStorage(application) }

    fun getVisitorEmail() = visitorStore.getVisitorEmail()
    /**
     * .data is null when the key is absent.
     */
    fun getSessionInfo() = visitorStore.getString("session_info").data
    fun getChatDepartmentId() = visitorStore.getString("chat_department_id").data
    fun getCallDepartmentId() = visitorStore.getString("call_department_id").data
    fun getConversationAttributesMap(): Map<String, ConversationAttributes> = ConversationAttributesStore.getInstance().attributes
    fun getConversationAttributes(): ConversationAttributes? = ConversationAttributesStore.getInstance().current

    /**
     * One id is matched against both columns, so callers may pass either kind.
     */
    private fun update(values: ContentValues, id: String) =
        application.contentResolver.update(ChatContract.Conversations.contentUri, values, "CONVID=? OR CHATID=?", arrayOf(id, id))

    fun updateConversation(
        chatId: String,
        csatRating: Int?,
        csatSubmitTime: Long?,
        pollSubmitTime: Long?,
        extras: SalesIQChat.Extras?
    ): SalesIQResult<Unit> = runCatching {
        // Only non-null arguments become columns; with all four null nothing is updated and
        // Success(Unit) still returns.
        val values = ContentValues()
        csatRating?.let { values.put("CSAT_RATING", it) }
        csatSubmitTime?.let { values.put("CSAT_SUBMIT_TIME", it) }
        pollSubmitTime?.let { values.put("POLL_SUBMIT_TIME", it) }
        extras?.let { values.put("EXTRAS", Gson().toJson(it)) }
        if (values.size() > 0) update(values, chatId)
        Unit
    }.onFailure { LiveChatUtil.log(it) }.asSalesIQResult()

    fun saveDraft(chatId: String, text: String?) {
        // A null text writes a null DRAFT.
        update(ContentValues().apply { put("DRAFT", text) }, chatId)
    }

    /**
     * 0 when no time is stored for the chat.
     */
    fun getLatestConversationTime(chatId: String): SalesIQResult<Long> =
        SalesIQResult.success(chatStorage.getLong(chatId, "latest_time") ?: 0L)

    fun updateLatestConversationTime(chatId: String, time: Long): SalesIQResult<Unit> =
        runCatching { chatStorage.putLong(chatId, "latest_time", time) }.onFailure { LiveChatUtil.log(it) }.asSalesIQResult()

    fun updateChatQueueDetails(chatId: String, position: Int, averageResponseTime: Long?) {
        // A null response time leaves the stored one unchanged.
        application.contentResolver.update(ChatContract.Conversations.contentUri, ContentValues().apply { put("QUEUEPOSITION", position) }, "CHATID=?", arrayOf(chatId))
        averageResponseTime?.let { chatStorage.putLong(chatId, "average_response_time", it) }
    }

    /**
     * Only logs: id c1 with code 404 logs "Conversation c1: server error 404".
     */
    fun handleError(id: String, code: Int) {
        LiveChatUtil.log("Conversation $id: server error $code")
    }
}
