/*
 * Looks up a message by its id through the shared Message.Lookup instance and returns the result.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope

class FindMessageByIdCoroutine(private val messageId: String) {
    fun runWith(scope: CoroutineScope) = Message.Lookup.INSTANCE.find(messageId)
}
