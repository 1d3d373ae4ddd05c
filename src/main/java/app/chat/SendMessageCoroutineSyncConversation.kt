/*
 * Wraps a single ChatSyncManager.syncConversation call on the fragment's chat, read when invoked.
 */
package app.chat

import com.zoho.livechat.android.provider.ChatSyncManager

/**
 * Collaborator for [ChatFragment] — syncs the open conversation.
 */
internal class SyncConversationCoroutine(
    private val chatFragment: ChatFragment,
) {
    /**
     * Returns a new instance sharing the same fragment.
     */
    fun create(): SyncConversationCoroutine = SyncConversationCoroutine(chatFragment)

    fun runCoroutine() = invokeSuspend()

    fun invokeSuspend() {
        ChatSyncManager.syncConversation(chatFragment.chat)
    }
}
