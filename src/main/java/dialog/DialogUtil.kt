package dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog

object DialogUtil {
    /** Shows a dialog with one button; [onDismiss] runs however it closes. Nothing shows without a context. */
    fun showAlertDialog(
        context: Context?,
        title: String? = null,
        message: String,
        positiveText: String,
        positiveClickListener: (DialogInterface, Int) -> Unit,
        onDismiss: () -> Unit,
    ): AlertDialog? = context?.let {
        AlertDialog.Builder(it).setTitle(title).setMessage(message)
            .setPositiveButton(positiveText, positiveClickListener)
            .setOnDismissListener { onDismiss() }
            .show()
    }
}
