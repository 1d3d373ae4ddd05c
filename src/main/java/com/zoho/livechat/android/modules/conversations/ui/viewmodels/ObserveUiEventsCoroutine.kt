package com.zoho.livechat.android.modules.conversations.ui.viewmodels

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.zoho.livechat.android.modules.conversations.ui.viewmodels.PreChatFormViewModel.UiEvent

/**
 * Observes [model.uiEvents] while the owner is at least STARTED and forwards each event to [onEvent].
 */
internal class ObserveUiEventsCoroutine(
    private val owner: LifecycleOwner,
    private val model: PreChatFormViewModel,
    private val onEvent: (UiEvent) -> Unit
) {
    internal suspend fun run() {
        // Collection is cancelled below STARTED and restarted on each return to it, so events
        // emitted while stopped never reach this collector.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            CollectUiEventsCoroutine(model, onEvent).run()
        }
    }
}
