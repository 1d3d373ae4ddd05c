/*
 * Routes each UI event from the chat view model's event flow to the matching chat fragment action,
 * acting as the FlowCollector for that stream. Most branches delegate straight to a fragment
 * method. Some first check a success, exceeded, restricted or tag field and do nothing when it
 * does not match. Operation results are split by subtype into edit, send and completion handling,
 * each passing the event's source on.
 */
package app.chat

import com.zoho.livechat.android.models.SalesIQChat
import com.zoho.livechat.android.modules.messages.ui.viewmodels.ChatViewModel
import com.zoho.livechat.android.utils.LiveChatUtil
import kotlinx.coroutines.flow.FlowCollector
import app.chat.errors.ChatErrorCode

class UiEventHandler(private val chatFragment: ChatFragment) :
    FlowCollector<ChatViewModel.UiEvent> {

    override suspend fun emit(it: ChatViewModel.UiEvent) {
        when (it) {

            is ChatViewModel.UiEvent.MailTranscriptComplete -> {

                if (!it.isSuccess) {
                    val chatError = it.error
                    when {
                        // Only the invalid conversation ID error code is handled; a failure with
                        // any other code, or with no error, takes no action.
                        chatError?.errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code -> {
                            chatFragment.handleInvalidConversation(
                                chatFragment.chat?.chid,
                                chatError.errorCode
                            )
                        }
                    }
                }
            }

            is ChatViewModel.UiEvent.PreChatFormQuestionComplete -> {
                if (it.isSuccess) {
                    // The loading state is shown only for triggered chats; a null chat counts as
                    // not triggered.
                    chatFragment.setLoading(
                        chatFragment.chat?.isTriggeredChat == true
                    )
                    // After the pre-chat form question succeeds, the chat's saved draft is put
                    // back into the edit text.
                    chatFragment.restoreDraft(
                        chatFragment.chatViewHolder.msgEditText,
                        chatFragment.chat?.draft
                    )
                } else {
                    LiveChatUtil.log("Form message sending failed")
                }
            }

            is ChatViewModel.UiEvent.Dismissed -> {
                chatFragment.handleDismissed()
            }

            is ChatViewModel.UiEvent.Loading -> {
                chatFragment.refreshViewState()
            }

            is ChatViewModel.UiEvent.Reset -> {
                chatFragment.handleNewMessage()
            }

            is ChatViewModel.UiEvent.RetrySendingFileSizeLimitExceeded -> {
                if (it.isExceeded) {
                    // Only an exceeded limit changes state; a false flag does nothing.
                    chatFragment.updateState(false)
                }
            }

            is ChatViewModel.UiEvent.LastOperatorMessageReceived -> {
                chatFragment.handleLastOperatorMessage(it.message)
            }

            is ChatViewModel.UiEvent.MultipleChatRestricted -> {
                // Compose is enabled exactly when multiple chats are not restricted.
                chatFragment.setComposeEnabled(!it.isRestricted)
            }

            is ChatViewModel.UiEvent.AddMessageComplete -> {
                chatFragment.handleAddMessageComplete(it)
            }

            is ChatViewModel.UiEvent.BrandStatusSynced -> {
                // Only the "reopen" tag transfers the message being edited; any other tag is
                // ignored.
                when (it.tag) {
                    "reopen" -> chatFragment.transferMessage(chatFragment.getEditMessage())
                }
            }

            is ChatViewModel.UiEvent.OperationResult.Success -> {
                // A successful operation forwards its source for edit handling, while errors below
                // carry chat id, code and message to the send path.
                chatFragment.forwardEditMessage(it.source)
            }

            is ChatViewModel.UiEvent.OperationResult.Error -> {
                chatFragment.forwardSend(it.chatId, it.errorCode, it.errorMessage, it.source)
            }

            is ChatViewModel.UiEvent.OperationResult.Complete -> {
                chatFragment.handleViewModelEvent(it.source)
            }
        }
    }
}
