/*
 * Sends a pre-chat form's question through the model's leaveAsMissed use case and turns the result
 * into events on model.events. It first needs a department id. It then picks and syncs the
 * question and, for chats, syncs the conversation before the server call. On success it notifies
 * listeners, emits the chat and opens the new conversation. On queued or offline errors it clears
 * local state and then emits a status change, defers sending, finishes or shows an error; any
 * other error is reported and shown.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import android.content.Context
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.result.SalesIQResult
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import app.conversation.errors.ChatQueuedError
import errors.ErrorResolver
import app.conversation.errors.OperatorsOfflineError as OfflineErrorCodes
import ui.insets.orFalse
import app.channels.ChannelType as ChatFeatureType
import kotlinx.coroutines.flow.firstOrNull
import ldchat.LDChat
import model.ConversationInfo
import prefs.ChatPrefs
import app.services.ServiceLocator
import status.AppStatus

/**
 * messageList and context are not used directly; they are only passed to status checks,
 * ChatStatusChanged and sendWhenOnline.
 */
internal class SubmitChatCoroutine(
    private val chat: SalesIQChat,
    private val initialMessage: Message?,
    private val model: PreChatFormViewModel,
    private val conversationInfo: ConversationInfo,
    private val messageList: List<Message>?,
    private val context: Context
) {
    internal suspend fun run() {
        val deptIdVal = chat.deptid

        // With no department id nothing happens at all: no sync, no server call and no event, so
        // observers get no ChatResult.
        if (deptIdVal.isNullOrEmpty()) return

        // Use the passed message, otherwise the first stored question message
        val question = if (initialMessage != null) {
            initialMessage
        } else {
            val qRes = model.getMessagesUseCase
                .invoke(chat.convID, chat.chid, Message.Type.Question)
            // data is read as a flow: firstOrNull takes the first emitted list, then its first
            // element, so a missing result, an empty flow or an empty list all leave question
            // null.
            qRes.data?.firstOrNull()?.let { list ->
                list.firstOrNull()
            }
        }
        question?.let { model.syncMessageUseCase(it) }

        // Update conversation if not call
        if (conversationInfo == ConversationInfo.Chat) {
            ChatSyncManager.syncConversation(chat)
        }

        // content falls back from the question's text to chat.question and then to an empty
        // string, so the call is made even without a question.
        val serverRes = model.leaveAsMissedUseCase(
            chatId = chat.chid,
            convId = chat.convID,
            deptId = deptIdVal,
            content = question?.content ?: chat.question ?: "",
            chatSourceType = ChatPrefs.getChatSourceType(),
            conversationInfo
        )

        when (serverRes) {
            is SalesIQResult.Success -> {
                val response = serverRes.data
                // The chat is looked up again by convID after the call, and that possibly null
                // result is what the listener and ChatResult receive.
                val chatFromConvID = LiveChatUtil.getChatFromConvID(chat.convID)
                LiveChatUtil.triggerChatListener("CHAT_MISSED", chatFromConvID)
                model.events.tryEmit(UiEvent.ChatResult(chatFromConvID))
                model.openConversation(response.conversationId, chat.convID, false)
                MobilistenUtil.trigger(
                    if (conversationInfo == ConversationInfo.Chat) {
                        LDChat.forChat(ServiceLocator.channel)
                    } else {
                        LDChat.forCall(ServiceLocator.channel)
                    }
                )
            }

            is SalesIQResult.Error -> {
                when (serverRes.code) {
                    // Queued and offline codes share cleanup, then split on whether this is a call
                    // or a chat.
                    ChatQueuedError.code, OfflineErrorCodes.code -> {
                        if (conversationInfo != ConversationInfo.Chat) {
                            model.deleteMessageUseCase.delete(
                                chat.chid,
                                Message.Type.Question
                            )
                            model.handleFeature(ChatFeatureType.Call, null, false)
                            // A status change is emitted only when the call status matches and a
                            // question exists to resend; otherwise finish emits an error.
                            if (model.statusMatches(
                                    messageList,
                                    AppStatus.CallOffline,
                                    AppStatus.CallOnline
                                ) && question != null
                            ) {
                                model.events.tryEmit(
                                    UiEvent.ChatStatusChanged(
                                        context = context,
                                        chat = chat,
                                        initialMessage = question,
                                        messageList = messageList
                                    )
                                )
                            } else {
                                finish(serverRes)
                            }
                        } else {
                            // For a chat, the local conversation for this chid is deleted through
                            // the content resolver before the feature state is updated.
                            ChatSyncManager.deleteConversation(
                                model.appContext.contentResolver,
                                null,
                                chat.chid,
                                true,
                                false
                            )
                            model.handleFeature(
                                ChatFeatureType.Chat,
                                null,
                                chat.isTriggeredChat.orFalse()
                            )

                            // An offline code emits only Finish and returns, so no ShowError
                            // follows; a queued code goes on to the status check.
                            if (serverRes.code == OfflineErrorCodes.code) {
                                model.events.tryEmit(UiEvent.Finish)
                                return
                            } else if (model.statusMatches(
                                    messageList,
                                    AppStatus.Offline,
                                    AppStatus.Online
                                )
                            ) {
                                // When the chat status matches, sending is handed to
                                // sendWhenOnline and nothing else is emitted here.
                                model.sendWhenOnline(context, chat, question, messageList)
                                return
                            } else {
                                model.events.tryEmit(UiEvent.ChatResult(null))
                            }
                            finish(serverRes)
                        }
                    }

                    else -> {
                        // Handle general error
                        val appStatus = if (conversationInfo == ConversationInfo.Chat) {
                            AppStatus.Offline
                        } else {
                            AppStatus.CallOffline
                        }
                        model.notifyError(appStatus, chat.convID, serverRes)
                        finish(serverRes)
                    }
                }
            }
        }
    }

    /**
     * Emits an empty ChatResult first and then ShowError with the message resolved for the
     * Conversations module, so observers see the null result before the error text.
     */
    private fun finish(error: SalesIQResult.Error) {
        model.events.tryEmit(UiEvent.ChatResult(null))
        model.events.tryEmit(
            UiEvent.ShowError(
                ErrorResolver.resolve(error, ErrorResolver.Module.Conversations).message
            )
        )
    }
}
