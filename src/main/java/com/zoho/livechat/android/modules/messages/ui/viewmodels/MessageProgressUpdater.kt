/*
 * Replaces the published data-transfer progress list with the given list in full.
 */
package com.zoho.livechat.android.modules.messages.ui.viewmodels

import com.zoho.livechat.android.modules.messages.domain.entities.MessageProgress

internal fun ChatViewModel.updateMessageProgress(progress: List<MessageProgress>) {
    messageDataTransferProgressMutableStateFlow.value = progress
}
