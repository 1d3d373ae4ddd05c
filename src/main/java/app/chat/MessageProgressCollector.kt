/*
 * Pushes progress updates into the chat list. It finds each message's adapter position by id and
 * notifies that row.
 */
package app.chat

import androidx.recyclerview.widget.RecyclerView
import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress
import adapter.ChatMessagesAdapter

class MessageProgressCollector(private val chatFragment: ChatFragment) {

    suspend fun runOn(progressList: List<MessageProgress>) {
        for (it in progressList) {
            val adapter = chatFragment.adapter
            // A null adapter maps to RecyclerView.NO_POSITION, so that
            // message is skipped.
            val position = adapter?.indexOfMessage(it.messageId) ?: RecyclerView.NO_POSITION
            if (position != RecyclerView.NO_POSITION) {
                // Passing a payload list of Progress type, message id and progress makes
                // RecyclerView deliver it to a partial bind instead of a full row rebind.
                chatFragment.adapter?.notifyItemChanged(
                    position, listOf(
                        ChatMessagesAdapter.PayloadType.Progress,
                        it.messageId,
                        it.progress
                    )
                )
            }
        }
    }
}
