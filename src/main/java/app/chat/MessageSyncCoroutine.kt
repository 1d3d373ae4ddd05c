/*
 * On a sync event, resubmits the view model's current message list to the fragment when it is
 * non-null, then calls refreshMessages in every case.
 */
package app.chat

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import kotlinx.coroutines.CoroutineScope

internal class MessageSyncCoroutine(private val chatFragment: ChatFragment) {

    suspend fun runSuspend(item: MessageSyncData, scope: CoroutineScope) {
            chatFragment.chatViewModel.messagesStateFlow.value?.let { uiItemList ->
                chatFragment.submitMessages(uiItemList)
            }
            chatFragment.refreshMessages()
    }
}
