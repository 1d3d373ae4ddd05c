/*
 * Shows a chat card that asks for a name and keeps the typed text in the adapter until it is sent.
 * bindMessage draws the message text and the optional card image. It opens the input row only when
 * the card is the newest message of a chat whose status is 2, 5 or 6 and the message carries an
 * input card. onTextChanged stores each change in the adapter's input state under the key "value".
 * bindMessage restores the field from that state, and the submit listener reads it back, accepting
 * any text that is not blank.
 */
package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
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

public class NameInputViewHolder extends BaseChatViewHolder implements TextWatcher {

    private ImageView cardImage;
    private EditText inputField;
    private LinearLayout inputContainer;
    private TextView errorView;
    private RelativeLayout submitButton;
    private ImageView submitIcon;
    private TextView timeView;
    private ChatMessagesAdapter chatStore;
    private CardActionListener actionHandler;

    /**
     * Finds and styles the child views once, including tinting the submit icon from a theme
     * attribute, so that binding only updates content and visibility.
     */
    public NameInputViewHolder(View itemView, ConstraintLayout parentLayout, CardActionListener actionHandler, ChatMessagesAdapter chatStore, ChatActionListener chatActionListener) {
        super(itemView, chatActionListener);
        super.setLayout(parentLayout);
        this.actionHandler = actionHandler;
        this.chatStore= chatStore;

        cardImage = itemView.findViewById(R.id.f2);
        inputField = itemView.findViewById(R.id.q2);
        inputField.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(inputField.getContext(), R.attr.H), ChatPrefs.dpToPx(4), 0, 0));
        inputField.setTypeface(ChatPrefs.getTypeface());
        applyInputStyle(inputField);

        inputContainer = itemView.findViewById(R.id.r2);
        submitButton = itemView.findViewById(R.id.A2);
        submitIcon = itemView.findViewById(R.id.B2);
        submitIcon.setColorFilter(ViewUtils.getAttrColor(submitIcon.getContext(), R.attr.V0));
        errorView = itemView.findViewById(R.id.p2);
        errorView.setTypeface(ChatPrefs.getTypeface());
        timeView = itemView.findViewById(R.id.w5);
        timeView.setTypeface(ChatPrefs.getTypeface());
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


    @Override
    public void afterTextChanged(Editable s) {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stores the full current text, not the changed range. Typing "A" and then "l" saves "A"
        // and then "Al".
        Hashtable<String, Object> input = new Hashtable<>();
        input.put("value", s.toString());
        chatStore.saveInputState(input);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        ChatMessagesAdapter.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());

        // hideTime becomes true only in the branch that hides the input row, and only when no card
        // image is shown either.
        boolean hideTime = false;
        boolean noImage = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
            noImage = false;
        } else{
            cardImage.setVisibility(View.GONE);
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionListener().onCardImageClick(message);
            }
        });

        // The input row is offered only when every one of these checks passes; otherwise it is
        // hidden.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6|| chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            inputField.setHint(message.getMeta().getInputCard().getPlaceholder());
            // Unlike the email card, a bind never shows an error. The field is not validated until
            // submit is pressed.
            errorView.setVisibility(View.GONE);

            String name = null;
            Hashtable<String, Object> savedInput = chatStore.getInputState();
            if(savedInput != null) {
                name = (String) savedInput.get("value");
            }

            // Saved text takes priority over the card's preset value, and an empty saved string
            // falls through to the preset. The preset is saved too, so pressing submit straight
            // away sends it.
            if(name!=null && name.length()>0) {
                inputField.setText(name);
                inputField.setSelection(inputField.getText().toString().length());
            } else {
                if(message.getMeta().getInputCard().getValue() != null) {
                    Hashtable<String, Object> input = new Hashtable<>();
                    input.put("value", message.getMeta().getInputCard().getValue());
                    chatStore.saveInputState(input);
                    inputField.setText(message.getMeta().getInputCard().getValue());
                    inputField.setSelection(inputField.getText().toString().length());
                } else {
                    // Clears any text left from an earlier bind of this holder.
                    inputField.setText(null);
                }
            }

            applyInputFocus(inputField);
            setButtonStyle(submitButton, ChatPrefs.dpToPx(3), ThemeAttrs.accentAttr);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the value stored by onTextChanged rather than the field itself, so it
                    // depends on the watcher having been attached while the user typed.
                    String name = null;
                    Hashtable<String, Object> savedInput = chatStore.getInputState();
                    if(savedInput != null) {
                        name = (String) savedInput.get("value");
                    }
                    // Only blank input is rejected. "  Ann " is sent as "Ann", while "   " trims
                    // to empty and shows the error instead.
                    if (name != null && name.trim().length() > 0) {
                        // The saved state is cleared right after this call, whatever the handler
                        // returns.
                        actionHandler.submitCardInput(name.trim(), Message.Type.WidgetInputName, name.trim(), null);
                        chatStore.saveInputState(null);
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        // The error text is the first entry of the input card's error list, or a
                        // built-in string when that list is null or empty.
                        List<String> error = message.getMeta().getInputCard().getError();
                        if(error!=null && error.size()>0) {
                            errorView.setText(String.valueOf(error.get(0)));
                        } else {
                            errorView.setText(R.string.n1);
                        }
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
