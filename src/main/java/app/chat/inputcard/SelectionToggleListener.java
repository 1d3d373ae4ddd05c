/*
 * Remove handler for the chip drawn for the card's preselected option: toggles that one value in
 * the shared selection list and refreshes the option rows.
 */
package app.chat.inputcard;

import android.view.View;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;

class SelectionToggleListener implements View.OnClickListener {
    final DropdownInputViewHolder dropdown;
    final ArrayList selectedList;
    final Message.RespondedMessage.Value value;

    SelectionToggleListener(DropdownInputViewHolder dropdownInputViewHolder, ArrayList selectedValues, Message.RespondedMessage.Value selectedValue) {
        this.dropdown = dropdownInputViewHolder;
        this.selectedList = selectedValues;
        this.value = selectedValue;
    }

    @Override
    public void onClick(View v) {
        // Rows rebind on a later layout pass and so see the toggled list.
        this.dropdown.refreshAdapter();
        if(!this.selectedList.contains(value)) {
            this.selectedList.add(this.value);
        } else {
            this.selectedList.remove(this.value);
        }
        // Chips are not redrawn here; an empty list only clears selectedValue so later redraws
        // stop adding it back.
        if(this.selectedList.isEmpty()) {
            dropdown.selectedValue = null;
        }
    }
}
