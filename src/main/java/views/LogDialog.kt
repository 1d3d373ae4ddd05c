/*
 * Shows the log lines as the message of one alert dialog, joined by line breaks; setLogs must be
 * called before show for any lines to appear.
 */
package views

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.zoho.livechat.android.R

/** Shows the module's log lines; [onClickListener] hears its Send (positive) and Cancel (negative) buttons. */
class LogDialog(private val context: Context?, private val onClickListener: DialogInterface.OnClickListener) {
    private var logs: List<String>? = null

    fun setLogs(logs: ArrayList<String>?) {
        this.logs = logs
    }

    /**
     * With no context nothing is shown, and with null logs the dialog shows no message text.
     */
    fun show() {
        AlertDialog.Builder(context ?: return).setTitle(R.string.siq_logs_title).setMessage(logs?.joinToString("\n"))
            .setPositiveButton(R.string.siq_logs_send, onClickListener)
            .setNegativeButton(android.R.string.cancel, onClickListener)
            .show()
    }
}
