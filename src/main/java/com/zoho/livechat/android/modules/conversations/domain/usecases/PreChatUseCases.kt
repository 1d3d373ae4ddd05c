/*
 * Thin use cases behind the pre-chat form: reading, storing and deleting a conversation's messages
 * in the messages store, starting or leaving a conversation through the conversation store, and
 * tracking whether operators take chats and calls. Messages cross the store boundary as entities,
 * through the mapper in both directions. Operator status is written by sync into the visitor
 * store's preferences, one key per channel type, and read back by status. Until a sync has stored
 * an answer, status reports the channel as online.
 */
package com.zoho.livechat.android.modules.conversations.domain.usecases

import android.app.Application
import android.content.Context
import app.channels.ChannelType
import app.conversation.ConversationRepository
import app.messages.MessagesRepository
import app.model.ConversationType
import app.visitor.VisitorStore
import com.google.gson.JsonObject
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.entities.LeaveMessageResponse
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import http.ApiClient
import http.ApiRequest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import model.ConversationInfo
import status.AppStatus

/** Stores a message of the pre-chat form, replacing one stored under its id. */
class SyncMessageUseCase(private val application: Application) {
    /**
     * The entity carries the current visitor id, or an empty one when none is stored; the mapper
     * fills in defaults for a missing type, status or unique id.
     */
    operator fun invoke(message: Message) = MessagesRepository.getInstance(application)
        .syncMessage(MessageMapper.toEntity(message, ApiClient.getGson(), VisitorStore.getInstance(application).getVisitorId().orEmpty()), true)
}

/** The stored messages of one type of a conversation, by its conversation or chat id. */
class GetMessagesUseCase(private val application: Application) {
    /**
     * Null ids are queried as empty strings. The outer map acts on the result, and the inner one
     * converts each list the flow emits, so later changes to the store keep arriving as new lists.
     */
    operator fun invoke(convId: String?, chid: String?, type: Message.Type): SalesIQResult<Flow<List<Message>>> =
        MessagesRepository.getInstance(application).getMessages(convId.orEmpty(), chid.orEmpty(), type)
            .map { flow -> flow.map { entities -> entities.mapNotNull { it.toMessage(application, ApiClient.getGson()) } } }
}

/**
 * Deletes a chat's stored messages of one type.
 */
class DeleteMessageUseCase(private val application: Application) {
    /**
     * A null chat id deletes nothing; the lookup goes by chat id alone, not by conversation id.
     */
    fun delete(chid: String?, type: Message.Type) {
        chid?.let { MessagesRepository.getInstance(application).deleteMessages(it, type) }
    }
}

/** Opens a conversation on the chat server through the conversation store. */
class StartConversationUseCase(private val repository: ConversationRepository) {
    /**
     * Only ConversationInfo.Chat is sent as a chat; any other info goes as an audio conversation.
     * A null convId is sent as an empty string, and the last three arguments to the store are
     * always null.
     */
    suspend fun startNewConversation(
        convId: String?,
        content: String,
        deptId: String,
        conversationInfo: ConversationInfo,
        shouldSendVisitorName: Boolean,
        isFromVisitor: Boolean,
        conversationId: String?,
        visitorMail: String?,
        visitorName: String?
    ): SalesIQResult<Unit> = repository.sendMessage(
        convId.orEmpty(), content, deptId,
        if (conversationInfo == ConversationInfo.Chat) ConversationType.Chat else ConversationType.Audio,
        shouldSendVisitorName, isFromVisitor, conversationId, visitorMail, visitorName, null, null, null
    )
}

/** Leaves a conversation's question on the chat server as a missed conversation. */
class LeaveAsMissedUseCase(private val repository: ConversationRepository) {
    /** [chatSourceType] is not sent: the server's leave-message call has no field for it. */
    suspend operator fun invoke(
        chatId: String?,
        convId: String?,
        deptId: String,
        content: String,
        chatSourceType: String?,
        conversationInfo: ConversationInfo
    ): SalesIQResult<LeaveMessageResponse> = repository.leaveMessage(
        chatId ?: convId.orEmpty(), convId.orEmpty(), deptId, LiveChatUtil.getChatWithAnyId(convId)?.departmentName.orEmpty(), content, conversationInfo
    )
}

/** Whether operators take chats and calls now, as the chat server last said; online until it says otherwise. */
class SyncBrandStatusUseCase(private val application: Application) {
    /**
     * Looked up afresh on each access, so sync and status read and write the same preferences
     * file.
     */
    private val preferences get() = application.getSharedPreferences(VisitorStore.PREFERENCES, Context.MODE_PRIVATE)

    /**
     * Asks the chat server for the status of each of the features, then stores each answer under
     * "<feature>_app_status"; for example, Chat answered false stores "Offline".
     */
    suspend fun sync(features: Array<ChannelType>) {
        val screenName = VisitorStore.getInstance(application).getScreenName()
        // The requested features travel in the request body, and the answer is read as a JSON
        // object keyed by feature name.
        val response = ApiClient.request<JsonObject>(ApiRequest("/api/$screenName/status", mapOf("features" to features)), JsonObject::class.java)
        // A single editor serves every feature, so all answers are written together by the apply
        // below.
        val edit = preferences.edit()
        // A feature that is missing from the answer, or an answer with no data, keeps whatever
        // status was stored last.
        features.forEach { feature ->
            response.data?.get(feature.name)?.let { edit.putString("${feature.name}_app_status", statusOf(feature, it.asBoolean).name) }
        }
        // apply puts the values in memory at once and writes the file in the background, so status
        // sees them straight away.
        edit.apply()
    }

    /**
     * Reads the stored name back through valueOf. When nothing is stored, the channel counts as
     * online, so Call gives CallOnline.
     */
    fun status(feature: ChannelType): AppStatus =
        preferences.getString("${feature.name}_app_status", null)?.let { AppStatus.valueOf(it) } ?: statusOf(feature, true)

    /**
     * Each channel type has its own pair of statuses: chat maps to Online or Offline, call to
     * CallOnline or CallOffline. The when has no else branch.
     */
    private fun statusOf(feature: ChannelType, online: Boolean) = when (feature) {
        ChannelType.Chat -> if (online) AppStatus.Online else AppStatus.Offline
        ChannelType.Call -> if (online) AppStatus.CallOnline else AppStatus.CallOffline
    }
}
