package app.chat

import kotlinx.coroutines.CoroutineScope

class ResolveIntentDataCoroutine(
    private val supplier: d.a_2,
    private val fragment: ChatFragment
) {
    suspend fun runWith(scope: CoroutineScope) {
        // A null intent, or null data, reaches uploadAttachment as null.
        val intent = supplier.a()
        uploadAttachment(fragment, intent?.data)
    }
}
