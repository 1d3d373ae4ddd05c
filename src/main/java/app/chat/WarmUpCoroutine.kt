/*
 * Calls ChatClock.warmUp each time runWith is invoked.
 */
package app.chat

import app.clock.ChatClock
import kotlinx.coroutines.CoroutineScope

class WarmUpCoroutine {
    fun runWith(scope: CoroutineScope) {
        ChatClock.warmUp()
    }
}
