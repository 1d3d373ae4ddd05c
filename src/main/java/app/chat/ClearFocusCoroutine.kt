/*
 * Clears focus from the message input, then calls the fragment's setEditing.
 */
package app.chat

class ClearFocusCoroutine(private val chatFragment: ChatFragment) {
    suspend operator fun invoke() {
        chatFragment.chatViewHolder.msgEditText.clearFocus()
        chatFragment.setEditing()
    }
}
