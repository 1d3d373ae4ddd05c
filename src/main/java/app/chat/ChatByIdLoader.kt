package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil

/**
 * Coroutine collaborator that loads a [SalesIQChat] by id.
 */
internal class ChatByIdLoader(private val chatId: String) {
    fun create(): ChatByIdLoader = ChatByIdLoader(chatId)

    fun runCoroutine() = invokeSuspend()

    /**
     * Always uses the id fixed at construction. create() keeps that same id.
     */
    fun invokeSuspend(): SalesIQChat? = LiveChatUtil.getChat(chatId)
}
