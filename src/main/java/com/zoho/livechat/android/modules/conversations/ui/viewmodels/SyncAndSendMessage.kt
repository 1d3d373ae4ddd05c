/*
 * Runs a conversation sync for the chat first, and only then sends the message's content under the
 * chat's visitor id and chat id with the message's own id.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import messaging.MessageSender
import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.provider.ChatSyncManager
import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.syncAndSendMessage(
    chat: SalesIQChat,
    message: Message,
    preChatViewModel: PreChatFormViewModel
) {
    ChatSyncManager.syncConversation(chat)
    // The receiver coroutine scope is handed to ChatCallback together with the chat and the
    // pre-chat view model.
    MessageSender(
        message.content,
        chat.visitorid,
        message.id,
        chat.chid,
        ChatCallback(this, chat, preChatViewModel)
    ).run()
}
