package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector that forwards each UI event to a callback.
 */
internal class UiEventEmitter(
    private val onEvent: (UiEvent) -> Unit
) : FlowCollector<UiEvent> {
    /**
     * Runs on the collecting coroutine; an exception from onEvent ends the collection.
     */
    override suspend fun emit(value: UiEvent) {
        onEvent.invoke(value)
    }
}
