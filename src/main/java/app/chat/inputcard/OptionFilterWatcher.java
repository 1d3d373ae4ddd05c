/*
 * Filters the dropdown's option rows as the user types in the search box, switching the adapter
 * between the matches and the full options and showing or hiding the no-results label.
 */
package app.chat.inputcard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

class OptionFilterWatcher implements TextWatcher {
    final DropdownInputViewHolder dropdown;
    final TextView noResultsView;

    OptionFilterWatcher(DropdownInputViewHolder dropdownInputViewHolder, TextView noOptionTextView) {
        this.dropdown = dropdownInputViewHolder;
        this.noResultsView = noOptionTextView;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Blank or whitespace-only text restores every option; other text is matched untrimmed, so
        // " ap" finds only labels with a space before "ap".
        if(s.toString().trim().length() >0) {
            // Zero matches shows the no-results label above an empty list.
            if (dropdown.filterOptions(s, dropdown.options).size() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
            } else {
                noResultsView.setVisibility(View.GONE);
            }

            dropdown.optionAdapter.updateOptions(dropdown.filterOptions(s, dropdown.options));
        } else {
            noResultsView.setVisibility(View.GONE);
            // The unfiltered array goes back to the adapter; picks made while filtering stay in
            // the shared list.
            dropdown.optionAdapter.updateOptions(dropdown.options);
        }
    }
}
