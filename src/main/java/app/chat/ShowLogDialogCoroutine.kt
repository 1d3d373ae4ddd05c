/*
 * Shows a dialog listing the given logs. The negative button only closes it, while the positive
 * button sends the logs for the fragment's current chat and then closes it.
 */
package app.chat

import android.content.DialogInterface
import kotlinx.coroutines.CoroutineScope
import ui.insets.isNotNullOrEmpty
import views.LogDialog

class ShowLogDialogCoroutine(
    private val fragment: ChatFragment,
    private val logs: ArrayList<String>?
) {
    fun runWith(scope: CoroutineScope) {
        val dialog = LogDialog(fragment.activity, onClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    // Logs are sent only when the chat has both a visitor id and a chat id.
                    // Otherwise the dialog just closes.
                    if (fragment.chat?.visitorid.isNotNullOrEmpty() && fragment.chat?.chid.isNotNullOrEmpty()) {
                        fragment.chatViewModel.sendLog(fragment.chat?.visitorid!!, fragment.chat?.convID, fragment.chat?.chid!!, logs!!)
                    }
                    di.dismiss()
                }
            }
        })
        dialog.setLogs(logs)
        dialog.show()

    }
}
