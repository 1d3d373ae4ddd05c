package app.conversation.mapper

import com.zoho.livechat.android.models.SalesIQChat

object ConversationMapper {
    /** The conversation as the app set it: the attributes kept in the chat's extras. */
    fun toSalesIQConversation(chat: SalesIQChat): SalesIQChat.Extras.Attributes? = chat.extras?.attributes
}
