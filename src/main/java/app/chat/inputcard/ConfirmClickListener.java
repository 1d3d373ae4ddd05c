/*
 * Confirm action of the dropdown dialog: checks the shared selection list against the card's
 * minimum, then hands the picks to the card input handler, and closes the dialog only when the
 * handler accepts them.
 */
package app.chat.inputcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import http.ApiClient;

class ConfirmClickListener implements View.OnClickListener {
    final DropdownInputViewHolder dropdown;
    final AlertDialog dialog;

    ConfirmClickListener(DropdownInputViewHolder dropdownInputViewHolder, AlertDialog dialog) {
        this.dropdown = dropdownInputViewHolder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // An empty list never submits, even when minSelection is 0; the holder's minimum-selection
        // error is shown instead.
        if(dropdown.selectedValues.size() > 0) {
            // With minSelection 3 and two picks, a toast with the minimum formatted in appears and
            // the dialog stays open.
            if(dropdown.selectedValues.size() < dropdown.minSelection) {
                Toast.makeText(dropdown.itemView.getContext(), dropdown.itemView.getContext().getString(R.string.l2, dropdown.minSelection), Toast.LENGTH_SHORT).show();
            } else {
                // Sends the labels joined by ", " as display text and the values as Gson JSON; for
                // picks A and B the text is "A, B". If the handler refuses, the dialog and picks
                // stay so the user can retry.
                boolean submitted = dropdown.inputHandler.submitCardInput(TextUtils.join(", ", Message.RespondedMessage.Value.getLabels(dropdown.selectedValues)), Message.Type.WidgetInputDropdown, ApiClient.getGson().toJson(dropdown.selectedValues), null);
                if(submitted) {
                    dialog.dismiss();
                    dropdown.selectedValues.clear();
                }
            }
        } else {
            dropdown.showMinimumSelectionError(dropdown.minSelection);
        }
    }
}
