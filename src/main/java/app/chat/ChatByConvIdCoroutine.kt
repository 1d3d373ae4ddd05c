/*
 * Resolves a chat from a conversation id rather than a chid and returns LiveChatUtil's nullable
 * result unchanged.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

internal class ChatByConvIdCoroutine(private val conversationId: String) {

    suspend fun runSuspend(scope: CoroutineScope): SalesIQChat? {
        return LiveChatUtil.getChatFromConvID(conversationId)
    }
}
