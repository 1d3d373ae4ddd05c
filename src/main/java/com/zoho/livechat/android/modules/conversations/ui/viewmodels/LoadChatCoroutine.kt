package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import com.zoho.livechat.android.utils.LiveChatUtil
import form.ChatErrorCause
import form.FormTypeHolder
import repository.ChatRepository

/**
 * Resolves chat from [LiveChatUtil.getChatWithAnyId], loads it via [ChatRepository.loadChat]
 * with the form type from [FormTypeHolder], and emits [UiEvent.ChatLoaded].
 */
internal class LoadChatCoroutine(
    private val chat: SalesIQChat,
    private val model: PreChatFormViewModel
) {
    internal suspend fun run() {
        // Looked up by convID, or by chid while the chat has no conversation id yet.
        val loadedChat = LiveChatUtil.getChatWithAnyId(chat.convID ?: chat.chid)
        // Unlike ShowChatStatusCoroutine, this loads even when the id ends up empty.
        val convIdVal = chat.convID ?: chat.chid ?: ""
        val formType = if (loadedChat != null) {
            FormTypeHolder.fromChat(loadedChat)
        } else {
            // If the stored chat is missing, an Unknown error form is loaded and ChatLoaded still
            // fires with a null chat.
            FormTypeHolder.fromError(ChatErrorCause.Unknown)
        }
        ChatRepository.loadChat(convId = convIdVal, formType = formType)
        model.events.tryEmit(UiEvent.ChatLoaded(isPush = true, chat = loadedChat))
    }
}
