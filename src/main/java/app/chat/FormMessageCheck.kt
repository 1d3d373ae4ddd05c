package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.common.domain.entities.Form
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import app.services.ServiceLocator

/**
 * Collaborator for [ChatFragment] — handles a pending form message while a chat is opened:
 * when the form message belongs to the open conversation it optionally adds the message and
 * forwards the chat selection, for conversation forms it starts the form-question flow,
 * otherwise it just sets loading.
 */
internal class FormMessageCheck(
    private val chatFragment: ChatFragment,
    private val isTriggeredChat: Boolean,
    private val message: Message,
    private val chat: SalesIQChat,
) : () -> Unit {
    override fun invoke() = processFormMessage()

    fun processFormMessage() {
        // With no pending form message this does nothing. Only the first branch that matches runs.
        chatFragment.chatViewModel.currentFormMessage?.let { formMessage ->
            if (Form.Message.matchesConversation(formMessage, chatFragment.chat?.convID)) {
                // Only a triggered chat adds the held message, and it is added before the chat is
                // selected.
                if (isTriggeredChat) {
                    chatFragment.chatViewModel.addMessageBlocking(message)
                }
                chatFragment.onChatSelected(chat)
            } else if (ServiceLocator.channel.formType == Form.Type.Conversation) {
                chatFragment.sendFormQuestion(message)
            } else {
                // This passes the chat's own isTriggeredChat flag, not the isTriggeredChat given
                // to the constructor.
                chatFragment.forwardSetLoading(chat.isTriggeredChat)
            }
        }
    }
}
