/*
 * Runnable that shows an ActionSheet fragment for a card message. It serialises the message meta
 * to JSON under the "data" argument and adds the sheet to the R.id.q0 container on the back stack.
 * Selections are forwarded to the holder's CardActionListener.
 */
package app.chat.inputcard;

import app.chat.ui2.ActionSheet;

import listeners.CardActionListener;

import http.ApiClient;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.zoho.livechat.android.R;

class OpenSheetTask implements Runnable {
    final CardViewHolder cardHolder;
    OpenSheetTask(CardViewHolder cardHolder) {
        this.cardHolder = cardHolder;
    }

    @Override
    public void run() {
        // The action layout's context must be an AppCompatActivity, or this cast throws.
        AppCompatActivity context = (AppCompatActivity) cardHolder.actionLayout.getContext();
        FragmentManager fm = context.getSupportFragmentManager();
        ActionSheet sheetFragment = new ActionSheet();
        sheetFragment.setOnActionSelectedListener((meta, value, source, index) -> {
            // The listener is read when an action is selected rather than when the sheet opens,
            // and nothing happens if it is null.
            CardActionListener listener = cardHolder.actionListener;
            if (listener != null) {
                listener.onActionSelected(meta, value, source, index);
            }
        });

        Bundle bundle = new Bundle();
        bundle.putString("data", ApiClient.getGson().toJson(cardHolder.getMessage().getMeta()));
        sheetFragment.setArguments(bundle);
        fm.beginTransaction().add(R.id.q0, sheetFragment).addToBackStack(null).commit();
    }
}
