/*
 * Publishes a new message list and, in a coroutine, clears the reply or edit state once the
 * message it targets is deleted.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun ChatViewModel.handleMessages(scope: CoroutineScope, messages: List<Message>) {
    // The launched check runs apart from the assignment below, which does not wait for it.
    scope.launch {
        // The message currently being replied to or edited
        val actionMessage = messages.firstOrNull { message ->
            message.uniqueID == replyMessageUId.value || message.uniqueID == currentEditMessage.value?.uniqueID
        }
        if (actionMessage?.isDeleted == true) {
            resetMessageActionState()
        }
    }
    messagesMutableStateFlow.value = messages
    // Records the first list that arrives after the initial transcript call, and never clears the
    // flag here.
    if (isInitialTranscriptCallCompleted && !isMessagesReceivedAfterFirstApi) {
        isMessagesReceivedAfterFirstApi = true
    }
}
