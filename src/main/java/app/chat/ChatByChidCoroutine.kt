/*
 * Returns the chat LiveChatUtil finds for the given chid, passing its nullable result back
 * unchanged.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class ChatByChidCoroutine(private val chid: String) {

    suspend fun runSuspend(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chid)
    }
}
