/*
 * Looks up a message through Message.Lookup, passing on a possibly null id exactly as given.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope

class FindMessageCoroutine(private val messageId: String?) {
    fun runWith(scope: CoroutineScope) = Message.Lookup.INSTANCE.find(messageId)
}
