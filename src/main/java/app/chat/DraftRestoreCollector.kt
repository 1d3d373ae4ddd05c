/*
 * Restores the compose area after a message is collected. Input is always unlocked first. For a
 * non-empty message, it hides the input container, resets scroll progress, and refills the edit
 * text from the view model's original message content.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import ui.insets.BooleanUtils
import ui.insets.ViewUtils

class DraftRestoreCollector(private val chatFragment: ChatFragment) {

    suspend fun runOn(it: Message?) {
        // Input is unlocked and the attach button refreshed even for a null or empty message.
        chatFragment.setInputLocked(false)
        chatFragment.updateAttachButton()
        if (BooleanUtils.isNotEmpty(it)) {
            ViewUtils.hide(chatFragment.chatViewHolder.inputContainer)
            chatFragment.updateScrollProgress(0f)
            // With no saved original content, the edit text is cleared only when the chat status
            // is 2; otherwise the existing text stays.
            if (chatFragment.chatViewModel.originalMessageContent.value.isNullOrEmpty()) {
                if (chatFragment.chat?.status == 2) {
                    chatFragment.chatViewHolder.msgEditText.setText(null)
                }
            } else {
                val txt = chatFragment.chatViewHolder.msgEditText
                txt.setText(chatFragment.chatViewModel.originalMessageContent.value.toString())
                // The caret goes to the end of the restored text.
                txt.setSelection(txt.length())
            }
        }
    }
}
