/*
 * Passes the data URI from an activity result's intent to the fragment for upload, and passes null
 * when the result has no intent.
 */
package app.chat

import androidx.activity.result.ActivityResult
import kotlinx.coroutines.CoroutineScope

class ResolveIntentDataCoroutine(
    private val result: ActivityResult,
    private val fragment: ChatFragment
) {
    suspend fun runWith(scope: CoroutineScope) {
        val intent = result.data
        fragment.uploadAttachment(intent?.data)
    }
}
