package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import app.conversation.errors.OperatorsOfflineError as OfflineErrorCodes
import app.channels.ChannelType as ChatFeatureType
import form.ChatErrorCause
import form.FormTypeHolder
import repository.ChatRepository

/**
 * If [code] is the [OfflineErrorCodes] code, updates the chat feature and emits Dismiss.
 * Then loads the chat via [ChatRepository.loadChat] with an error form type and emits ChatLoaded.
 */
internal class ShowChatStatusCoroutine(
    private val code: Int,
    private val model: PreChatFormViewModel,
    private val chat: SalesIQChat,
    private val errorMessage: String?
) {
    internal suspend fun run() {
        // Only the offline code dismisses the form; every code still loads the error form below.
        if (code == OfflineErrorCodes.code) {
            model.handleFeature(
                ChatFeatureType.Chat,
                null,
                chat.isTriggeredChat
            )
            model.events.tryEmit(UiEvent.Dismiss)
        }
        // convID is preferred over chid; if both are missing, a Dismiss may already have been
        // emitted but ChatLoaded never is.
        val convIdVal = chat.convID ?: chat.chid ?: ""
        if (convIdVal.isEmpty()) return
        val formType = FormTypeHolder
            .fromError(ChatErrorCause.Api(code = code, message = errorMessage))
        ChatRepository.loadChat(convId = convIdVal, formType = formType)
        // isPush is false and chat is null, which tells this error path apart from
        // LoadChatCoroutine.
        model.events.tryEmit(UiEvent.ChatLoaded(isPush = false, chat = null))
    }
}
