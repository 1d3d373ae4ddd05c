package app.chat

import androidx.activity.result.ActivityResult

/**
 * Collaborator for [ChatFragment] — calls [ChatFragment.handleResultOk] when the status code is -1.
 */
internal class PollCoroutine(
    private val statusHolder: ActivityResult,
    private val chatFragment: ChatFragment,
) {
    fun create(): PollCoroutine = PollCoroutine(statusHolder, chatFragment)

    suspend fun runCoroutine() = invokeSuspend()

    suspend fun invokeSuspend() {
        // Any result code other than -1 returns at once. Only -1 reaches handleResultOk.
        if (statusHolder.resultCode != -1) {
            return
        }
        chatFragment.handleResultOk()
    }
}
