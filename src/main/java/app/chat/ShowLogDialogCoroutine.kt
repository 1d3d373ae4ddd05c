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
        // Any button other than positive or negative is ignored and leaves the dialog open.
        val dialog = LogDialog(fragment.j0(), onClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_NEGATIVE -> {
                    di.dismiss()
                }

                DialogInterface.BUTTON_POSITIVE -> {
                    // Logs are sent only when the visitor ID and chat ID are both non-empty. The
                    // dialog closes either way.
                    if (getChat(fragment)?.visitorid.isNotNullOrEmpty() && getChat(fragment)?.chid.isNotNullOrEmpty()) {
                        fragment.chatViewModel.sendLog(getChat(fragment)?.visitorid!!, getChat(fragment)?.convID, getChat(fragment)?.chid!!, logs!!)
                    }
                    di.dismiss()
                }
            }
        })
        dialog.setLogs(logs)
        dialog.show()

    }
}
