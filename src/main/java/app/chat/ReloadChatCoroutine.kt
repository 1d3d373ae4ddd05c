/*
 * Reloads the fragment's chat, passing false to reloadChat.
 */
package app.chat

class ReloadChatCoroutine(private val chatFragment: ChatFragment) {
    suspend operator fun invoke() {
        chatFragment.reloadChat(false)
    }
}
