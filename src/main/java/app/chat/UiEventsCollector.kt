/*
 * Collects the view model's UI events, handing each to a UiEventHandler while suspended.
 */
package app.chat

import kotlinx.coroutines.CoroutineScope

class UiEventsCollector(private val chatFragment: ChatFragment) {

    suspend fun runOn(scope: CoroutineScope) {
        chatFragment.chatViewModel.uiEvents.collect(UiEventHandler(chatFragment))
    }
}
