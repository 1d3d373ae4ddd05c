/*
 * Records the message's uniqueID in the view model, then hands a reply preset carrying the message
 * to ChatFragment.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import operations.MessageOperations

/**
 * Starts a reply to the given message.
 */
internal class ReplyHandler(
    private val chatFragment: ChatFragment,
) : (Message?) -> Unit {
    /**
     * A null message is ignored: no id is stored and nothing is forwarded.
     */
    override operator fun invoke(message: Message?) {
        message?.let {
            chatFragment.chatViewModel.replyMessageUId.value = message.uniqueID
            chatFragment.forwardMediaSelected(
                MessageOperations.MessageOperationData.Presets.reply().copy(message = message)
            )
        }
    }
}
