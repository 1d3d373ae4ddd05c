package operations

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction

/** The actions the chat window offers on a message. */
class MessageOperations {
    /** [action] on [message]. */
    data class MessageOperationData(val action: MessageAction, val message: Message? = null) {
        object Presets {
            fun reply() = MessageOperationData(MessageAction.Reply)
        }
    }
}
