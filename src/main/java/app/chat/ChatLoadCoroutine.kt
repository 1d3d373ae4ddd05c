package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

/**
 * Collaborator for [ChatFragment] — loads the [SalesIQChat] for the fragment's chat id.
 */
internal class ChatLoadCoroutine(private val chatFragment: ChatFragment) {
    fun create(): ChatLoadCoroutine = ChatLoadCoroutine(chatFragment)

    fun runCoroutine(): SalesIQChat? = invokeSuspend()

    /**
     * Reads chid when called, so it sees the fragment's current id. The result may be null.
     */
    fun invokeSuspend(): SalesIQChat? = LiveChatUtil.getChat(chatFragment.chid)

    /**
     * Returns getChat's result for the fragment's current chid, possibly null.
     */
    suspend fun runSuspend(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chatFragment.chid)
    }
}
