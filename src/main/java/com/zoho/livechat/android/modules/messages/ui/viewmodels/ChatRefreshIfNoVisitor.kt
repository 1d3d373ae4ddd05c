package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.utils.LiveChatUtil

internal suspend fun ChatViewModel.refreshIfNoVisitor(siqid: String, chatid: String) {
    val chat =  LiveChatUtil.getChatFromConvID(siqid) ?: LiveChatUtil.getChat(chatid)
    // Also refreshes when neither lookup finds a chat.
    if (chat?.visitorid == null) {
        refreshMessages(siqid, chatid)
    }
}
