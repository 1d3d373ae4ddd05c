/*
 * Hands a non-null message list to the fragment's submitMessages; a null list is ignored.
 */
package app.chat

import kotlinx.coroutines.CoroutineScope

internal class MessageListCoroutine(private val chatFragment: ChatFragment) {

    suspend fun runSuspend(messages: List<MessageItem>?, scope: CoroutineScope) {
        messages?.let { chatFragment.submitMessages(it) }
    }
}
