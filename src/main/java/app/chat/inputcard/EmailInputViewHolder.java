/*
 * Shows a chat card that asks for an email address and keeps the typed text in the adapter while
 * the user edits it. bindMessage draws the message text and the optional card image. It opens the
 * input row only when the card is the newest message of a chat whose status is 2, 5 or 6 and the
 * message carries an input card. onTextChanged stores each change in the adapter's input state
 * under the key "value". bindMessage refills the field from that state, and the submit listener
 * reads it back to validate and send it.
 */
package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;
import util.ViewUtils;
import font.ChatPrefs;
import image.ImageLoader;
import adapter.ChatMessagesAdapter;
import theme.ThemeAttrs;

import java.util.Hashtable;
import java.util.List;

public class EmailInputViewHolder extends BaseChatViewHolder implements TextWatcher {

    private ImageView cardImage;
    private TextView timeView, errorView;
    private EditText inputField;
    private LinearLayout inputContainer;
    private RelativeLayout submitButton;
    private CardActionListener actionHandler;
    private ChatMessagesAdapter chatStore;
    private ConstraintLayout container;

    /**
     * Looks up and styles the child views once here, so each later bindMessage only changes their
     * content, visibility and listeners.
     */
    public EmailInputViewHolder(View itemView, ConstraintLayout parentLayout, CardActionListener actionHandler, ChatMessagesAdapter chatStore, ChatActionListener chatActionListener) {
        super(itemView, chatActionListener);
        super.setLayout(parentLayout);
        this.actionHandler = actionHandler;
        this.chatStore = chatStore;

        container = itemView.findViewById(R.id.q3);
        cardImage = itemView.findViewById(R.id.f2);
        inputField = itemView.findViewById(R.id.n2);

        inputField.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(inputField.getContext(), R.attr.H), ChatPrefs.dpToPx(4), 0, 0));
        inputField.setTypeface(ChatPrefs.getTypeface());
        applyInputStyle(inputField);

        inputContainer = itemView.findViewById(R.id.o2);
        submitButton = itemView.findViewById(R.id.A2);
        errorView = itemView.findViewById(R.id.p2);
        errorView.setTypeface(ChatPrefs.getTypeface());
        timeView = itemView.findViewById(R.id.u5);
        timeView.setTypeface(ChatPrefs.getTypeface());
    }

    /**
     * With isError true, shows the first message from the input card's error list, or a built-in
     * string when that list is null or empty. With isError false, it only hides the view and
     * leaves the old text for the next time it is shown.
     */
    private void showError(boolean isError, Message.Meta meta){
        if(isError){
            errorView.setVisibility(View.VISIBLE);
            if (meta.getInputCard() != null) {
                List<String> error = meta.getInputCard().getError();
                if(error!=null && error.size()>0) {
                    errorView.setText(error.get(0));
                } else {
                    errorView.setText(R.string.l1);
                }
            }
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * While the watcher is attached, every change to the field runs onTextChanged and replaces the
     * saved input state. That includes the setText calls made in bindMessage.
     */
    public void detachWatcher() {
        inputField.removeTextChangedListener(this);
    }

    public void attachWatcher() {
        inputField.addTextChangedListener(this);
    }

    /**
     * Any edit hides the error, so a validation message from an earlier check does not stay on
     * screen while the user corrects the address.
     */
    @Override
    public void afterTextChanged(Editable s) { errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A new table holding the whole current text is saved on each change. Typing "a" and then
        // "b" saves "a" and then "ab".
        Hashtable<String, Object> input = new Hashtable<>();
        input.put("value", s.toString());
        chatStore.saveInputState(input);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        setBackgroundAttr(container, R.attr.S0);
        ChatMessagesAdapter.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());

        // hideTime stays false whenever the input row is shown. It becomes true only when both the
        // input row and the card image are hidden.
        boolean hideTime = false;
        boolean noImage;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage(), 12);
            noImage = false;
        } else {
            cardImage.setVisibility(View.GONE);
            noImage = true;
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionListener().onCardImageClick(message);
            }
        });

        // Any case that fails one of these checks falls through to hiding the input row.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6|| chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());

            String email = null;
            Hashtable<String, Object> savedInput = chatStore.getInputState();
            if(savedInput != null) {
                email = (String) savedInput.get("value");
            }
            // Saved text takes priority over the card's preset value, and an empty saved string
            // counts as missing. The preset is saved as well, so a submit made without any typing
            // still finds it.
            if(email!=null && !email.isEmpty()) {
                inputField.setText(email);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                if(message.getMeta().getInputCard().getValue() != null) {
                    Hashtable<String, Object> input = new Hashtable<>();
                    input.put("value", message.getMeta().getInputCard().getValue());
                    chatStore.saveInputState(input);
                    inputField.setText(message.getMeta().getInputCard().getValue());
                    inputField.setSelection(inputField.getText().toString().length());
                } else {
                    // Clearing the field stops text from an earlier bind of this holder from
                    // showing up on a card that has none.
                    inputField.setText(null);
                }
            }
            String inputString = inputField.getText().toString().trim();
            showError(inputString.length() > 0 && !Patterns.EMAIL_ADDRESS.matcher(inputString).matches(), message.getMeta());

            applyInputFocus(inputField);
            setButtonStyle(submitButton, ChatPrefs.dpToPx(3), ThemeAttrs.accentAttr);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validates the saved input state rather than the field's text, so it depends
                    // on onTextChanged having stored the latest edit.
                    String email = null;
                    Hashtable<String, Object> savedInput = chatStore.getInputState();
                    if(savedInput != null) {
                        email = (String) savedInput.get("value");
                    }
                    if (email != null && email.trim().length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
                        if(actionHandler.submitCardInput(email.trim(), Message.Type.WidgetInputEmail, email.trim(), null)) {
                            chatStore.saveInputState(null);
                        }
                    } else {
                        showError(true, message.getMeta());
                    }
                }
            });

        } else {
            inputContainer.setVisibility(View.GONE);
            hideTime = noImage;
        }
        // hideTime is true here only when both the input row and the card image are hidden.
        bindTimeView(message, hideTime, timeView);
    }
}
