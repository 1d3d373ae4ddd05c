/*
 * Starts a new chat conversation from the pre-chat form and reports the outcome through the view
 * model's loaderState flow. It syncs the optional initial message and the local conversation, then
 * calls startNewConversation with the department id, the content and the visitor name. On success
 * it emits a loader state that carries the stored chat. On failure it deletes the local
 * conversation, then uses the error code to choose between feature handling, showing the
 * conversation and reporting the error.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import channel.ChannelProvider
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import errors.NetworkErrorCode
import app.conversation.errors.OperatorsOfflineError as OfflineErrorCode
import app.channels.ChannelType as ChatFeatureType
import ui.insets.orFalse
import kotlinx.coroutines.flow.firstOrNull
import model.ConversationInfo
import prefs.ChatPrefs
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import status.AppStatus
import app.services.ServiceLocator

internal suspend fun sendChatMessage(
    chat: SalesIQChat,
    initialMessage: Message?,
    viewModel: PreChatFormViewModel,
    preChatQuestions: List<Message>?,
    context: Context
) {
    val deptId = chat.deptid
    // Without a department id the function stops before any sync and emits a cleared loader state.
    if (deptId == null) {
        viewModel.loaderState.tryEmit(PreChatFormViewModel.UiEvent.LoaderState(false, null))
        return
    }
    if (initialMessage != null) {
        viewModel.syncMessageUseCase(initialMessage)
    }
    // The conversation is synced locally before the server call, so the failure path below has to
    // delete it again.
    ChatSyncManager.syncConversation(chat)
    val convid = chat.convID
    // Without an initial message, the first question of the conversation is used as content
    val content = initialMessage?.content
        ?: viewModel.getMessagesUseCase(chat.convID, chat.chid, Message.Type.Question).data
            ?.firstOrNull()?.firstOrNull()?.content
        ?: ""
    val fromTrigger = chat.isTriggeredChat.orFalse()
    val result = viewModel.startConversationUseCase.startNewConversation(
        convid, content, deptId, ConversationInfo.Chat, fromTrigger, false, null, null, ChatPrefs.getVisitorName()
    )
    if (result.isSuccess) {
        val chatWithAnyId = LiveChatUtil.getChatWithAnyId(chat.convID)
        viewModel.loaderState.tryEmit(PreChatFormViewModel.UiEvent.LoaderState(true, chatWithAnyId))
        // The channel and brand status are refreshed only when the stored chat has status 3.
        if (chatWithAnyId != null && chatWithAnyId.status == 3) {
            MobilistenUtil.applyChannel(ChannelProvider.resolve(ServiceLocator.channel))
            viewModel.syncBrandStatusUseCase.sync(arrayOf(ChatFeatureType.Chat))
        }
    }
    if (!result.isSuccess) {
        // This cast assumes that every failed result carries a SalesIQResult.Error.
        val error = result.error as SalesIQResult.Error
        ChatSyncManager.deleteConversation(viewModel.appContext.contentResolver, null, chat.chid, true, false)
        if (error.code == OfflineErrorCode.code || error.code == NetworkErrorCode.code) {
            viewModel.handleFeature(ChatFeatureType.Chat, null, chat.isTriggeredChat.orFalse())
            // A network error ends here with the Idle event instead of a cleared loader state.
            if (error.code == NetworkErrorCode.code) {
                viewModel.loaderState.tryEmit(PreChatFormViewModel.UiEvent.Idle)
                return
            }
            // For an offline-operators error, the conversation is shown when statusMatches passes
            // for the pre-chat questions; otherwise control falls through to clear the loader.
            if (viewModel.statusMatches(preChatQuestions, AppStatus.Online, AppStatus.Offline)) {
                viewModel.showConversation(context, chat, initialMessage, preChatQuestions, ConversationInfo.Chat)
                return
            }
        } else {
            viewModel.notifyError(AppStatus.Online, chat.convID, error)
        }
        // Reached for other errors and for offline errors that did not show the conversation.
        viewModel.loaderState.tryEmit(PreChatFormViewModel.UiEvent.LoaderState(false, null))
    }
}
