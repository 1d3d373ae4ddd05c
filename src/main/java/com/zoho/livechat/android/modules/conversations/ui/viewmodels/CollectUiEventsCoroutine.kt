/*
 * Forwards every event from the model's uiEvents flow to a callback by collecting it with a
 * UiEventEmitter.
 */
package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent

/**
 * Collects [model.uiEvents] and forwards each event to [onEvent].
 */
internal class CollectUiEventsCoroutine(
    private val model: PreChatFormViewModel,
    private val onEvent: (UiEvent) -> Unit
) {
    internal suspend fun run() {
        // collect suspends until the flow completes or the calling coroutine is cancelled.
        model.uiEvents.collect(UiEventEmitter(onEvent))
    }
}
