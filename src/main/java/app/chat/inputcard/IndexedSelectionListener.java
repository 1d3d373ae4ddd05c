/*
 * Remove handler for a chip drawn by the chip callback's loop: it takes the value at its stored
 * index out of the shared selection list and reruns the callback so the chips are redrawn.
 */
package app.chat.inputcard;

import android.view.View;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.util.ArrayList;

class IndexedSelectionListener implements View.OnClickListener {
    final DropdownInputViewHolder dropdown;
    final ArrayList selectedList;
    final int index;
    final DropdownInputViewHolder.SelectionCallback callback;

    IndexedSelectionListener(DropdownInputViewHolder dropdownInputViewHolder, ArrayList selectedValues, int index, DropdownInputViewHolder.SelectionCallback callback) {
        this.dropdown = dropdownInputViewHolder;
        this.selectedList = selectedValues;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Only requests a rebind; RecyclerView rebinds the rows on a later layout pass, so they
        // see the list after the change below.
        this.dropdown.refreshAdapter();
        // The chips are rebuilt after every change, so the stored index matches the list they were
        // drawn from; since the value is read from the list, it is found and removed.
        Message.RespondedMessage.Value value = (Message.RespondedMessage.Value) selectedList.get(index);
        if(!selectedList.contains(value)) {
            selectedList.add(value);
        } else {
            selectedList.remove(value);
        }
        // An empty list also clears selectedValue, so the redraw does not add the preselected
        // option back.
        if(this.selectedList.isEmpty()) {
            dropdown.selectedValue = null;
        }
        this.callback.onSelectionChanged(selectedList, callback);
    }
}
