package app.coroutines

import android.os.Handler
import android.os.Looper

object CoroutineRunner {
    /** Posts [block] to the main thread and returns at once. */
    fun runOnMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }
}
