/*
 * Fetches the chat for the fragment's current conversation id, which is null when the fragment
 * holds no chat.
 */
package app.chat

import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.CoroutineScope

class LoadChatCoroutine(private val fragment: ChatFragment) {
    fun runWith(scope: CoroutineScope) = LiveChatUtil.getChatWithAnyId(fragment.chat?.convID)

}
