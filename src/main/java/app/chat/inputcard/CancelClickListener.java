/*
 * Cancel action of the dropdown dialog: drops every pick in the holder's shared selection list and
 * closes the dialog without submitting.
 */
package app.chat.inputcard;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

class CancelClickListener implements View.OnClickListener {
    final DropdownInputViewHolder dropdown;
    final AlertDialog dialog;

    CancelClickListener(DropdownInputViewHolder dropdownInputViewHolder, AlertDialog dialog) {
        this.dropdown = dropdownInputViewHolder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // selectedValue is left as it is, so a preselected option is added back the next time the
        // dropdown opens.
        this.dropdown.selectedValues.clear();
        this.dialog.dismiss();
    }
}
