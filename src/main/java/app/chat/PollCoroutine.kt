package app.chat

import android.app.Activity
import androidx.activity.result.ActivityResult

/**
 * Collaborator for [ChatFragment] — calls [ChatFragment.handleResultOk] when the result code is [Activity.RESULT_OK].
 */
internal class PollCoroutine(
    private val result: ActivityResult,
    private val chatFragment: ChatFragment,
) {
    fun create(): PollCoroutine = PollCoroutine(result, chatFragment)

    suspend fun runCoroutine() = invokeSuspend()

    suspend fun invokeSuspend() {
        // Any result code other than RESULT_OK returns at once. Only RESULT_OK reaches handleResultOk.
        if (result.resultCode != Activity.RESULT_OK) {
            return
        }
        chatFragment.handleResultOk()
    }
}
