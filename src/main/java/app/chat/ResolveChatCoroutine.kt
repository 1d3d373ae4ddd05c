package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Collaborator for [ChatFragment] — decides which [SalesIQChat] to open: the one for the
 * fragment's conversation id if there is one, otherwise the chat bound to this fragment's chat id.
 */
internal class ResolveChatCoroutine(private val chatFragment: ChatFragment) {
    fun create(): ResolveChatCoroutine = ResolveChatCoroutine(chatFragment)

    fun runCoroutine() = invokeSuspend()

    fun invokeSuspend(): SalesIQChat? {
        // The conversation id wins. chid is used only when no chat is found for that conversation
        // id.
        return LiveChatUtil.getChatFromConvID(chatFragment.convId) ?: LiveChatUtil.getChat(chatFragment.chid)
    }
}
