/*
 * When the collected text is non-empty, hides the input container and resets scroll progress to
 * zero.
 */
package app.chat

import ui.insets.BooleanUtils
import ui.insets.ViewUtils

class InputTextCollector(private val chatFragment: ChatFragment) {

    suspend fun runOn(it: String) {
        if (BooleanUtils.isNotEmpty(it)) {
            ViewUtils.hide(chatFragment.chatViewHolder.inputContainer)
            chatFragment.updateScrollProgress(0f)
        }
    }
}
