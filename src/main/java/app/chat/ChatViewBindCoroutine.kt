package app.chat

/**
 * Collaborator for [ChatFragment] — hands the chat view holder's content view to the
 * fragment's view binder.
 */
internal class ChatViewBindCoroutine(private val chatFragment: ChatFragment) {
    fun create(): ChatViewBindCoroutine = ChatViewBindCoroutine(chatFragment)

    fun runCoroutine() = invokeSuspend()

    fun invokeSuspend() {
        // Binds whatever contentView the holder has at call time. Nothing is cached here.
        chatFragment.chatViewBinder.bind(chatFragment.chatViewHolder.contentView)
    }
}
