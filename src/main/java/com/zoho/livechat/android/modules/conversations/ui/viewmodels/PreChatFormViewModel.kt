package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import app.channels.ChannelType
import app.chat.ui.ChatUi
import app.clock.ChatClock
import app.conversation.ConversationRepository
import app.messages.MessagesRepository
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.domain.usecases.DeleteMessageUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.GetMessagesUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.LeaveAsMissedUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.StartConversationUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.SyncBrandStatusUseCase
import com.zoho.livechat.android.modules.conversations.domain.usecases.SyncMessageUseCase
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import model.ConversationInfo
import status.AppStatus

/**
 * The pre-chat form's work: the visitor's question starts a chat, goes into a reopened conversation, or is
 * left as a missed conversation, through the conversation and messages stores. The screen hears the outcome
 * as [UiEvent]s; events sent while it does not listen are dropped.
 */
class PreChatFormViewModel(application: Application) : AndroidViewModel(application) {
    /** The form's work outlives the screen: a chat being started or left is not dropped when the form closes. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val conversations = ConversationRepository.getInstance(application)

    internal val events = MutableSharedFlow<UiEvent>(extraBufferCapacity = 16)
    /** Loader changes go out with the other events, in order. */
    internal val loaderState get() = events
    internal val uiEvents: Flow<UiEvent> = events.asSharedFlow()
    internal val appContext: Context get() = getApplication()

    internal val syncMessageUseCase = SyncMessageUseCase(application)
    internal val getMessagesUseCase = GetMessagesUseCase(application)
    internal val deleteMessageUseCase = DeleteMessageUseCase(application)
    internal val startConversationUseCase = StartConversationUseCase(conversations)
    internal val leaveAsMissedUseCase = LeaveAsMissedUseCase(conversations)
    internal val syncBrandStatusUseCase = SyncBrandStatusUseCase(application)

    /**
     * Submits [question] for [chat]: into its conversation when a closed chat is reopened, as a new chat
     * while operators take chats, else left as a missed conversation.
     */
    fun submit(chat: SalesIQChat, question: String?, isReopenChatForm: Boolean, context: Context) {
        val now = ChatClock.now()
        val message = question?.takeIf { it.isNotBlank() }?.let {
            Message(chat.convID, chat.chid, now.toString(), now.toString(), Message.Type.Question, Message.Status.Sending, it, now)
        }
        val questions = listOfNotNull(message)
        scope.launch {
            when {
                isReopenChatForm && message != null && chat.visitorid != null -> syncAndSendMessage(chat, message, this@PreChatFormViewModel)
                statusMatches(questions, AppStatus.Online, AppStatus.Offline) -> showConversation(context, chat, message, questions, ConversationInfo.Chat)
                else -> sendChatMessage(chat, message, this@PreChatFormViewModel, questions, context)
            }
        }
    }

    /** [feature] did not take a conversation: its status is asked again. */
    @Suppress("UNUSED_PARAMETER")
    internal suspend fun handleFeature(feature: ChannelType, form: Any?, isTriggeredChat: Boolean?) =
        syncBrandStatusUseCase.sync(arrayOf(feature))

    /** Whether the status has gone from [from] to [to] and there are form answers [messages] to carry over. */
    internal fun statusMatches(messages: List<Message>?, from: AppStatus, to: AppStatus): Boolean {
        val current = ChannelType.entries.map(syncBrandStatusUseCase::status)
        return !messages.isNullOrEmpty() && from !in current && to in current
    }

    /** Goes on without operators: the question is left as a missed conversation. */
    internal fun showConversation(context: Context, chat: SalesIQChat, message: Message?, messages: List<Message>?, info: ConversationInfo) {
        scope.launch { SubmitChatCoroutine(chat, message, this@PreChatFormViewModel, info, messages, context).run() }
    }

    /** Operators are back: the question starts the chat. */
    internal fun sendWhenOnline(context: Context, chat: SalesIQChat, message: Message?, messages: List<Message>?) {
        scope.launch { sendChatMessage(chat, message, this@PreChatFormViewModel, messages, context) }
    }

    /** The question of conversation [convId] could not go out while the app was [appStatus]: it is marked failed. */
    internal fun notifyError(appStatus: AppStatus, convId: String?, error: SalesIQResult.Error) {
        LiveChatUtil.log("$appStatus conversation $convId failed: ${error.code} ${error.message}")
        convId?.let { MessagesRepository.getInstance(getApplication()).updateMessageStatus(it, Message.Type.Question, Message.Status.Failure) }
    }

    /** Shows conversation [chatId] ([convId]) in the chat window; a conversation that is not [isLive] loads as an offline case. */
    internal fun openConversation(chatId: String?, convId: String?, isLive: Boolean) {
        ChatUi.refreshChat(chatId, convId, !isLive)
    }

    sealed class UiEvent {
        data class ChatLoaded(val isPush: Boolean, val chat: SalesIQChat?) : UiEvent()

        object Dismiss : UiEvent()

        /** The loader is on or off; on with a chat when the chat started. */
        data class LoaderState(val isLoading: Boolean, val chat: SalesIQChat?) : UiEvent()

        object Idle : UiEvent()

        data class ChatResult(val chat: SalesIQChat?) : UiEvent()

        data class ChatStatusChanged(val context: Context, val chat: SalesIQChat, val initialMessage: Message, val messageList: List<Message>?) : UiEvent()

        object Finish : UiEvent()

        data class ShowError(val message: String?) : UiEvent()
    }
}
