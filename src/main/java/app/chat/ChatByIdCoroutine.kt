/*
 * Fetches a chat by id through the same LiveChatUtil.getChat lookup used for a chid, nullable
 * result.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class ChatByIdCoroutine(private val id: String) {

    suspend fun runSuspend(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(id)
    }
}
