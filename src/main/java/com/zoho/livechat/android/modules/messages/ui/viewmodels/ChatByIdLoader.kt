/*
 * Loads a chat into ChatRepository with a form type built from the stored chat, or with a
 * not-found error when no stored chat matches the id.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import repository.ChatRepository
import form.ChatErrorCause
import form.FormTypeHolder
import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun loadChatState(chatId: String) {
    val chat = LiveChatUtil.getChatWithAnyId(chatId)
    if (chat != null) {
        ChatRepository.loadChat(chatId, FormTypeHolder.Companion.fromChat(chat))
    } else {
        ChatRepository.loadChat(chatId, FormTypeHolder.Companion.fromError(ChatErrorCause.NOT_FOUND))
    }
}
