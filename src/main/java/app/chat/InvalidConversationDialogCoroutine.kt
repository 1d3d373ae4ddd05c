/*
 * Shows a blocking dialog when a chat error code means the conversation ID is invalid. It looks up
 * the title and message, sets the chat's status to 4, hides the keyboard if the view is valid, and
 * then opens a dialog that ends the screen.
 */
package app.chat

import app.chat.errors.ChatErrorCode
import com.zoho.livechat.android.R
import com.zoho.livechat.android.utils.LiveChatUtil
import ui.insets.valid

class InvalidConversationDialogCoroutine(
    private val errorCode: Int,
    private val chatFragment: ChatFragment
) {
    suspend operator fun invoke() {
        var title = ""
        var message = ""
        if (errorCode == ChatErrorCode.INVALID_CONVERSATION_ID.code) {
            title = chatFragment.getString(R.string.invalid_conversation_title)
            message = chatFragment.getString(R.string.invalid_conversation_message)
            chatFragment.chat?.status = 4
        }
        // Both strings stay empty for any other error code, so those codes show nothing and leave
        // the chat status unchanged.
        if (title.length > 0 && message.length > 0) {
            if (chatFragment.view.valid()) {
                LiveChatUtil.hideKeyboard(chatFragment.view)
            }
            // Both callbacks finish the hosting activity when one is attached.
            chatFragment.showDialog(title, message, { _, _ -> chatFragment.activity?.finish() }, { _ -> chatFragment.activity?.finish() })
        }
    }
}
