/*
 * Looks up the current stored chat by the given chat's chid through LiveChatUtil, returning null
 * when none is found.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class ChatFetcher(private val chat: SalesIQChat) {

    suspend fun runOn(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChat(chat.chid)
    }
}
