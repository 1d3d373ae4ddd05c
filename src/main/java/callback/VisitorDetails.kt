package callback

import calls.CallParams

/** The screen that shows a conversation's call and queue state. */
interface VisitorDetails {
    fun handleMiniCallCardForChatWithNumber(callParams: CallParams)
    fun showMessage(message: String)
    fun showQueuePosition(resId: Int, position: String, showTimer: Boolean)
}
