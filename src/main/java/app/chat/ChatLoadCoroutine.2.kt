package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class ChatLoadCoroutine(private val chatFragment: ChatFragment) {

    /**
     * Returns getChat's result for the fragment's current chid, possibly null.
     */
    suspend fun runSuspend(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chatFragment.chid)
    }
}
