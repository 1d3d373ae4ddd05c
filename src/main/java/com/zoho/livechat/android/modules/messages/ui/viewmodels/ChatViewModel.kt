package com.zoho.livechat.android.modules.messages.ui.viewmodels

import actions.ActionType
import android.content.ContentValues
import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.MessageItem
import app.clock.ChatClock
import app.errors.AppError
import app.model.ConversationType
import app.preferences.PreferenceStore
import app.visitor.VisitorStore
import app.wms.WmsConnectionState
import app.wms.connection.WmsConnector
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.common.data.remote.responses.toSalesIQResult
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.common.result.asSalesIQResult
import com.zoho.livechat.android.modules.messages.data.repository.mapper.MessageMapper
import com.zoho.livechat.android.modules.messages.data.repository.mapper.toMessage
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.provider.ChatContract
import com.zoho.livechat.android.utils.MobilistenUtil
import http.ApiClient
import http.ApiRequest
import java.io.File
import java.util.Hashtable
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import messages.MessageType
import socket.OutgoingMessage
import sync.SyncMessagesTranscriptUseCase
import syncflags.SyncFlags
import syncflags.syncFlagOf
import util.UploadManager

/**
 * The chat window's state: the open conversation's messages as the messages store holds them, the message
 * being replied to or edited, transfer progress, and the events the window reacts to. A message is stored
 * first and then sent: the first one opens the conversation on the chat server, later ones go over the chat
 * socket.
 */
class ChatViewModel : ViewModel() {
    private val application get() = MobilistenInitProvider.getApplication()!!
    private val gson get() = ApiClient.getGson()
    private val messagesRepository by lazy { provideMessagesRepository() }
    private val conversationRepository by lazy { provideConversationRepository() }
    private var messagesJob: Job? = null

    internal val messagesMutableStateFlow = MutableStateFlow<List<Message>>(emptyList())
    val messagesStateFlow: StateFlow<List<MessageItem>?> = messagesMutableStateFlow

    internal val messageDataTransferProgressMutableStateFlow = MutableStateFlow<List<MessageProgress>>(emptyList())
    val messageDataTransferProgress: Flow<List<MessageProgress>> =
        messageDataTransferProgressMutableStateFlow.distinctUntilChanged(::areProgressListsEqual)

    init {
        // The downloads of message files report their progress to the rows.
        viewModelScope.launch {
            UploadManager.getInstance().progress.collect { progress ->
                updateMessageProgress(progress.map { MessageProgress(it.key, it.value) })
            }
        }
    }

    internal val messagesSyncDataMutableStateFlow = MutableStateFlow(SyncFlags(syncFlagOf(false), syncFlagOf(false)))
    private val messagesSyncDataSharedFlow = MutableSharedFlow<MessageSyncData>(extraBufferCapacity = 1)
    /** Each transcript sync's outcome. */
    val messagesSyncData: SharedFlow<MessageSyncData> = messagesSyncDataSharedFlow

    val replyMessageUId = MutableStateFlow<String?>(null)
    val currentEditMessage = MutableStateFlow<Message?>(null)
    /** The text of the message being edited, before the edit. */
    val originalMessageContent = MutableStateFlow<String?>(null)

    var isInitialTranscriptCallCompleted = false
        private set
    internal var isMessagesReceivedAfterFirstApi = false

    private val uiEventsFlow = MutableSharedFlow<UiEvent>(extraBufferCapacity = 16)
    val uiEvents: SharedFlow<UiEvent> = uiEventsFlow

    /** The form question waiting for the visitor's answer. */
    val currentFormMessage: Form.Message? get() = PreferenceStore().getForm()

    internal fun emit(event: UiEvent) {
        uiEventsFlow.tryEmit(event)
    }

    /** Shows conversation [convId] (chat [chid]) from now on, and tells whether the visitor may chat in it. */
    fun setAndRefreshCurrentConversationData(convId: String?, chid: String?) {
        refreshMessages(convId.orEmpty(), chid.orEmpty())
        emit(UiEvent.MultipleChatRestricted(isMultipleChatRestricted()))
    }

    /** Streams the stored messages of conversation [conversationId] or chat [chatId] into [messagesStateFlow]. */
    fun refreshMessages(conversationId: String, chatId: String) {
        messagesJob?.cancel()
        messagesJob = viewModelScope.launch {
            messagesRepository.streamMessages(conversationId, chatId).collect { entities ->
                handleMessages(this, entities.mapNotNull { it.toMessage(application, gson) })
            }
        }
    }

    fun resetMessageActionState() {
        replyMessageUId.value = null
        currentEditMessage.value = null
        originalMessageContent.value = null
    }

    /**
     * The chat server keeps no transcript to page through, so the stored messages are the transcript: a
     * sync reads them again and records that both ends of the list are complete.
     */
    @Suppress("UNUSED_PARAMETER")
    fun syncMessagesTranscript(
        convID: String?,
        visitorId: String?,
        chatId: String,
        referId: String?,
        isTriggeredChat: Boolean,
        isFullSync: Boolean,
        direction: SyncMessagesTranscriptUseCase.Trigger
    ) {
        viewModelScope.launch {
            val entities = messagesRepository.streamMessages(convID.orEmpty(), chatId).first()
            isInitialTranscriptCallCompleted = true
            handleMessages(this, entities.mapNotNull { it.toMessage(application, gson) })
            val data = MessageSyncData(hasMoreDataAvailableAtBottom = false, isAllMessagesReceivedFromTop = true)
            applySyncData(null, data)
            messagesSyncDataSharedFlow.emit(data)
        }
    }

    /** Stores [message] on the calling thread. */
    fun addMessageBlocking(message: Message) {
        messagesRepository.saveMessage(MessageMapper.toEntity(message, gson, VisitorStore.getInstance(application).getVisitorId().orEmpty()))
    }

    fun addMessageAsync(message: Message, isAtBottom: Boolean) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { addMessageBlocking(message) }
            emit(UiEvent.AddMessageComplete(message, isAtBottom))
        }
    }

    /** Stores [text] as the visitor's message in [chat] and sends it. */
    suspend fun sendMessage(chat: SalesIQChat, text: String, meta: Message.Meta?): SalesIQResult<*> = withContext(Dispatchers.IO) {
        val isQuestion = chat.visitorid == null
        val type = if (isQuestion) Message.Type.Question else Message.Type.Text
        val uid = UUID.randomUUID().toString()
        val message = Message(chat.convID, chat.chid, uid, uid, type, Message.Status.Sending, text, ChatClock.now(), meta = meta)
        addMessageBlocking(message)
        if (isQuestion) {
            conversationRepository.sendMessage(chat.convID, text, chat.deptid, ConversationType.Chat, false, true, null, null, null, message, null, null)
        } else {
            sendToChat(chat, message)
        }
    }

    /** Sends the pending form [message]'s question, which opens the conversation of [chat]. */
    fun sendFormQuestion(chat: SalesIQChat, message: Message) {
        viewModelScope.launch {
            emit(UiEvent.PreChatFormQuestionComplete(sendMessage(chat, message.content.orEmpty(), message.meta).isSuccess))
        }
    }

    /** Over the chat socket, once the socket session has joined the chat. */
    private suspend fun sendToChat(chat: SalesIQChat, message: Message): SalesIQResult<*> {
        val result = if (WmsConnector.connect()) {
            // A session joins once; a later join is refused, which changes nothing.
            conversationRepository.joinConversation(chat.chid, chat.visitorid)
            runCatching {
                val msg = Hashtable<String, String>().apply {
                    put("chid", chat.chid)
                    put("ctype", WmsConnector.CHAT_TYPE.toString())
                    put("msg", message.content.orEmpty())
                    put("msgid", message.uniqueID.orEmpty())
                    // An input card's answer.
                    message.meta?.inputCard?.let { put("meta", gson.toJson(message.meta)) }
                }
                WmsConnectionState.connection.sendMessage(OutgoingMessage(MessageType.WM_TXT_MSG.code, msg))
            }.asSalesIQResult()
        } else {
            AppError.Conversation.WMS_CONNECTION_FAILED.let { SalesIQResult.Error(it.message, it.code) }
        }
        addMessageBlocking(message.copy(status = if (result.isSuccess) Message.Status.Sent else Message.Status.Failure))
        return result
    }

    /** The chat's end timer ran out. */
    fun endChatTimer(chid: String) = updateChat(chid, ContentValues().apply {
        putNull("TIMER_START_TIME")
        putNull("TIMER_END_TIME")
    })

    fun updateUnreadCount(chid: String?, count: Int) = updateChat(chid, ContentValues().apply { put("UNREAD_COUNT", count) })

    private fun updateChat(chid: String?, values: ContentValues) {
        chid ?: return
        application.contentResolver.update(ChatContract.Conversations.contentUri, values, "CHATID=?", arrayOf(chid))
    }

    // The chat window's actions: files, deleting, triggers, logs
    private suspend fun post(path: String, body: Map<String, Any?>): SalesIQResult<Unit> {
        val screenName = VisitorStore.getInstance(application).getScreenName()
        return ApiClient.request<Unit>(ApiRequest("/api/$screenName/$path", body), null).toSalesIQResult()
    }

    /** Stores the visitor's [file] as a [type] message of chat [chid], then uploads it to the chat server. */
    @Suppress("UNUSED_PARAMETER")
    suspend fun sendMessage(
        convId: String?, chid: String, visitorId: String, comment: String?, type: Message.Type, clientTime: String,
        attachment: Message.Attachment, extras: Message.Extras, file: File, isLarge: Boolean
    ): SalesIQResult<*> = withContext(Dispatchers.IO) {
        val uid = UUID.randomUUID().toString()
        val message = Message(convId, chid, uid, uid, type, Message.Status.Sending, null, clientTime.toLong(), attachment = attachment, extras = extras, comment = comment)
        addMessageBlocking(message)
        val content = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        val body = mapOf("visitorId" to visitorId, "messageId" to uid, "fileName" to attachment.fileName, "type" to type.stringValue, "comment" to comment, "content" to content)
        post("conversations/$chid/files", body).also {
            addMessageBlocking(message.copy(status = if (it.isSuccess) Message.Status.Sent else Message.Status.Failure))
        }
    }

    /** Deletes the stored message [id] of chat [chatId]: one that failed to send, or one the server does not hold. */
    @Suppress("UNUSED_PARAMETER")
    fun deleteMessage(chatId: String?, id: String?, isFailedSend: Boolean = false) {
        id ?: return
        viewModelScope.launch(Dispatchers.IO) { messagesRepository.deleteMessage(id) }
    }

    /** Deletes message [uniqueId] of conversation [conversationId] on the chat server, then here. */
    fun deleteMessageFromRemote(conversationId: String?, uniqueId: String?) {
        uniqueId ?: return
        viewModelScope.launch {
            val result = post("messages/delete", mapOf("conversationId" to conversationId, "messageId" to uniqueId))
            if (result.isSuccess) withContext(Dispatchers.IO) { messagesRepository.deleteMessage(uniqueId) } else result.error?.message?.let { MobilistenUtil.showToast(it) }
        }
    }

    /** Edits the visitor's [message] to [text] on the chat server, then here; the window hears how it ended. */
    fun editMessage(message: Message, text: String) {
        viewModelScope.launch {
            val result = post("messages/edit", mapOf("conversationId" to message.conversationId, "messageId" to message.uniqueID, "content" to text))
            if (result.isSuccess) {
                withContext(Dispatchers.IO) { addMessageBlocking(message.copy(content = text)) }
                emit(UiEvent.OperationResult.Success(message))
            } else {
                emit(UiEvent.OperationResult.Error(message.chatId, result.error?.code, result.error?.message, message))
            }
            emit(UiEvent.OperationResult.Complete(message))
        }
    }

    /** Asks the chat server to start the trigger (a bot's or the app's [customActionName]) of conversation [conversationId]. */
    suspend fun initiateTriggerApi(
        type: ActionType, conversationId: String, botId: String?, language: String?, customActionName: String?,
        hasCustomChatId: Boolean, useTriggerCache: Boolean, ignoreDelay: Boolean, isWidgetInteraction: Boolean
    ): SalesIQResult<*> = post(
        "conversations/$conversationId/trigger",
        mapOf(
            "visitorId" to VisitorStore.getInstance(application).getVisitorId(), "type" to type.value, "botId" to botId, "language" to language,
            "customActionName" to customActionName, "hasCustomChatId" to hasCustomChatId, "useTriggerCache" to useTriggerCache,
            "ignoreDelay" to ignoreDelay, "isWidgetInteraction" to isWidgetInteraction
        )
    )

    /** Sends the module's log [logs] to the chat server, for chat [chid] of visitor [visitorId]. */
    fun sendLog(visitorId: String, convId: String?, chid: String, logs: ArrayList<String>) {
        viewModelScope.launch { post("conversations/$chid/logs", mapOf("visitorId" to visitorId, "conversationId" to convId, "logs" to logs)) }
    }

    /** The events the chat window reacts to. */
    sealed class UiEvent {
        class MailTranscriptComplete(val isSuccess: Boolean, val error: ChatError?) : UiEvent()
        class PreChatFormQuestionComplete(val isSuccess: Boolean) : UiEvent()
        object Dismissed : UiEvent()
        object Loading : UiEvent()
        object Reset : UiEvent()
        class RetrySendingFileSizeLimitExceeded(val isExceeded: Boolean) : UiEvent()
        class LastOperatorMessageReceived(val message: Message?) : UiEvent()
        class MultipleChatRestricted(val isRestricted: Boolean) : UiEvent()
        class AddMessageComplete(val message: Message, val isAtBottom: Boolean) : UiEvent()
        class BrandStatusSynced(val tag: String?) : UiEvent()

        /** How an operation on message [source] ended. */
        sealed class OperationResult : UiEvent() {
            class Success(val source: Message) : OperationResult()
            class Error(val chatId: String?, val errorCode: Int?, val errorMessage: String?, val source: Message) : OperationResult()
            class Complete(val source: Message) : OperationResult()
        }
    }

    /** An error of the chat server, by its code. */
    class ChatError(val errorCode: Int, val message: String?)
}
