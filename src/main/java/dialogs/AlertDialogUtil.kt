/*
 * Builds and shows AppCompat alert dialogs whose positive button is styled. buildDialog fills that
 * button with a background colour and white text and makes links in the message tappable;
 * showAlertDialog only recolours the button's text; createAlertDialogBuilder returns a bare
 * builder. The styling comes after show(), because the dialog's buttons and message view exist
 * only once it is shown.
 */
package dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

object AlertDialogUtil {
    /** Builds and shows a dialog whose positive button is drawn on [posBackground]; null without an activity. */
    fun buildDialog(
        activity: Activity?,
        title: String,
        message: CharSequence,
        positiveBtnTxt: String,
        onPositiveButtonClickListener: DialogInterface.OnClickListener,
        negativeBtnTxt: String?,
        onDeclineListener: DialogInterface.OnClickListener?,
        posBackground: Int,
        isCancelable: Boolean,
    ): AlertDialog? {
        // Without an activity nothing is shown and the caller gets null.
        activity ?: return null
        val dialog = AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveBtnTxt, onPositiveButtonClickListener)
            .setNegativeButton(negativeBtnTxt, onDeclineListener)
            .setCancelable(isCancelable)
            .show()
        // The message's links answer taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
            // posBackground is a colour value, not a resource id.
            setBackgroundColor(posBackground)
            setTextColor(Color.WHITE)
        }
        // The dialog is already showing when it is returned.
        return dialog
    }

    /** Shows a dialog whose positive button is written in [positiveColor]. */
    fun showAlertDialog(
        context: Context,
        title: String,
        message: String,
        positiveText: String,
        positiveListener: (DialogInterface, Int) -> Unit,
        positiveColor: Int,
        negativeText: String,
        negativeListener: (DialogInterface, Int) -> Unit,
        cancelable: Boolean,
    ): AlertDialog = AlertDialog.Builder(context).setTitle(title).setMessage(message)
        .setPositiveButton(positiveText, positiveListener)
        .setNegativeButton(negativeText, negativeListener)
        .setCancelable(cancelable)
        .show()
        .apply { getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(positiveColor) }

    @JvmStatic
    fun createAlertDialogBuilder(context: Context): AlertDialog.Builder = AlertDialog.Builder(context)
}
