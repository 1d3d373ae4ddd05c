package app.placeholders

import com.zoho.livechat.android.utils.LiveChatUtil

object PlaceholderFormatter {
    /** Fills %department% with the department of the chat [chatId]; null when that chat is not stored. */
    fun format(chatId: String, text: String): String? {
        val chat = LiveChatUtil.getChatWithAnyId(chatId) ?: return null
        return text.replace("%department%", chat.departmentName.orEmpty())
    }
}
