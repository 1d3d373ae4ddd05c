package com.zoho.livechat.android.modules.messages.ui.viewmodels

import chats.ChatRepository
import chatstate.ChatErrorCause
import chatstate.FormTypeHolder
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Records success with the found chat, or a NOT_FOUND failure when no chat matches chatId.
 */
internal suspend fun loadChatState(chatId: String) {
    val chat = LiveChatUtil.getChatWithAnyId(chatId)
    if (chat != null) {
        ChatRepository.updateChatState(chatId, FormTypeHolder.Companion.success(chat))
    } else {
        ChatRepository.updateChatState(chatId, FormTypeHolder.Companion.failure(ChatErrorCause.NOT_FOUND))
    }
}
