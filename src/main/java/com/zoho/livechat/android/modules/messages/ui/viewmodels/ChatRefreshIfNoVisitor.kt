/*
 * Refreshes messages when the chat is not found or its stored record has no visitor id.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatViewModel.refreshIfNoVisitor(conversationId: String, chatId: String) {
    // The conversation id lookup comes first, and the chat id is the fallback.
    val chat =  LiveChatUtil.getChatFromConvID(conversationId) ?: LiveChatUtil.getChat(chatId)
    if (chat?.visitorid == null) {
        refreshMessages(conversationId, chatId)
    }
}
