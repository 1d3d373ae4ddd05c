/*
 * Routes a message action from the chat UI to the owning ChatFragment. Copy goes to
 * LiveChatUtil.copyText, Reply and Edit are handed back to the fragment, and Retry resends. Delete
 * first asks for confirmation in a dialog. The handler keeps no state beyond the fragment
 * reference. After confirmation, Delete chooses between local and remote removal from the
 * message's conversation id and status.
 */
package app.chat

import com.zoho.livechat.android.R
import com.zoho.livechat.android.modules.messages.domain.entities.Message
import com.zoho.livechat.android.modules.messages.domain.entities.MessageAction
import com.zoho.livechat.android.utils.LiveChatUtil
import dialogs.AlertDialogUtil
import operations.MessageOperations
import ui.insets.BooleanUtils
import util.ViewUtils

/**
 * Handles message actions triggered from the chat UI (copy, delete, reply, edit, retry).
 */
internal class MessageActionHandler(
    private val chatFragment: ChatFragment,
) : (MessageOperations.MessageOperationData) -> Unit {
    /**
     * The message is nullable, so Copy, Retry and Delete each null-check it before use.
     */
    override operator fun invoke(messageOperationData: MessageOperations.MessageOperationData) {

            // Every handled branch returns. Retry without a message, or Delete without an activity,
            // falls through without logging.
            when (messageOperationData.action) {
                MessageAction.Copy -> {
                    (messageOperationData.message?.content ?: messageOperationData.message?.comment)?.let {
                        // Uses content and falls back to comment; if both are null, nothing is
                        // copied.
                        LiveChatUtil.copyText(it)
                    }; return
                }
                MessageAction.Reply, MessageAction.Edit -> {
                    // Reply and Edit share one path: the whole operation data, not just the
                    // message, goes to the fragment.
                    chatFragment.forwardMediaSelected(messageOperationData); return
                }
                MessageAction.Retry -> {
                    messageOperationData.message?.let {
                        chatFragment.resendMessage(it); return
                    }
                }
                MessageAction.Delete -> {
                    chatFragment.activity?.let {
                        // The dialog is kept in the fragment's alertDialog field. The description
                        // text differs when the message has no uniqueID.
                        chatFragment.alertDialog = AlertDialogUtil.showAlertDialog(
                            chatFragment.requireContext(),
                            chatFragment.getString(R.string.delete_message_title), chatFragment.getString(
                                if (BooleanUtils.isNull(
                                        messageOperationData.message?.uniqueID
                                    )
                                ) R.string.delete_message_description_without_id else R.string.delete_message_description
                            ), chatFragment.getString(R.string.delete_message_confirm), { dialog, _ ->
                                dialog.dismiss()
                                // With a conversation id, a Failure message is deleted locally and
                                // a message with any other status is deleted remotely by
                                // conversation id and uniqueID.
                                if (messageOperationData.message?.conversationId != null) {
                                    if (messageOperationData.message!!.status == Message.Status.Failure) {
                                        // The trailing true is passed only on this failed-message
                                        // path.
                                        chatFragment.chatViewModel.deleteMessage(
                                            messageOperationData.message!!.chatId,
                                            messageOperationData.message!!.id, true
                                        )
                                    } else {
                                        chatFragment.chatViewModel.deleteMessageFromRemote(
                                            messageOperationData.message!!.conversationId,
                                            messageOperationData.message!!.uniqueID
                                        )
                                    }
                                } else {
                                    // Without a conversation id, the message is deleted locally by
                                    // chat id and message id; nothing happens if the message is
                                    // null.
                                    messageOperationData.message?.let {
                                        chatFragment.chatViewModel.deleteMessage(
                                            it.chatId,
                                            it.id
                                        )
                                    }
                                }
                            }, ViewUtils.getAttrColor(it, R.attr.delete_message_confirm_color),
                            chatFragment.getString(R.string.delete_message_cancel), { dialog, _ ->
                                dialog.dismiss()
                            }, cancelable = true
                        )
                        return
                    }
                }

                else -> {
                    // Reached only for actions other than Copy, Reply, Edit, Retry and Delete.
                    LiveChatUtil.log("Unhandled message action: ${messageOperationData.action}")
                }
            }

    }
}
