package app.scope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex

/** The module's process-wide coroutine scope and locks. */
object AppScope {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @JvmStatic
    fun getScope(): CoroutineScope = scope

    object Locks {
        /** Held while a conversation is opened or its stored row changes. */
        val conversationMutex = Mutex()
    }
}
