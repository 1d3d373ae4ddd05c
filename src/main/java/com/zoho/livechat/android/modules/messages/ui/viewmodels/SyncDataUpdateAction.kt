/*
 * Reports success to the optional callback, then copies the two flags from the sync data into the
 * view model's sync state.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageSyncData
import syncflags.syncFlagOf

internal fun ChatViewModel.applySyncData(function: ((Boolean) -> Unit)?, data: MessageSyncData?) {
    // This runs before the state update, so the callback still sees the old sync state.
    function?.invoke(true)
    data?.let {
        // The flags are passed by position, so their order must match the copy parameters, and
        // null data leaves the state unchanged.
        messagesSyncDataMutableStateFlow.value = messagesSyncDataMutableStateFlow.value.copy(
            syncFlagOf(it.hasMoreDataAvailableAtBottom),
            syncFlagOf(it.isAllMessagesReceivedFromTop)
        )
    }
}
