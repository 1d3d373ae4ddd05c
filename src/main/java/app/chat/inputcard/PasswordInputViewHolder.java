/*
 * Shows a chat card that asks for a password, with a button that switches the field between masked
 * and plain text. bindMessage draws the message text and the optional card image. It shows the
 * input row and submit button only on the newest message of a chat whose status is 2, 5 or 6 whose
 * meta has an input card. onTextChanged saves each change in the adapter's input state under
 * "value", and bindMessage restores the field from it. Submit reads the field directly and sends a
 * row of asterisks as the visible text alongside the real value.
 */
package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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

public class PasswordInputViewHolder extends BaseChatViewHolder implements TextWatcher {

    private ImageView cardImage, visibilityIcon;
    private TextView submitLabel, timeView, errorView;
    private EditText passwordField;
    private LinearLayout submitButton, inputContainer;
    private RelativeLayout visibilityToggle;
    private ChatMessagesAdapter chatStore;
    private CardActionListener actionHandler;
    private ConstraintLayout container;

    /**
     * Resolves and styles all child views once. This includes tinting the submit button's
     * background and the visibility icon from theme attributes, so binding only changes content
     * and listeners.
     */
    public PasswordInputViewHolder(View itemView, ConstraintLayout parentLayout, CardActionListener actionHandler, ChatMessagesAdapter chatStore, ChatActionListener chatActionListener) {
        super(itemView, chatActionListener);
        super.setLayout(parentLayout);
        this.actionHandler = actionHandler;
        this.chatStore = chatStore;

        container = itemView.findViewById(R.id.r3);
        cardImage = itemView.findViewById(R.id.f2);
        inputContainer = itemView.findViewById(R.id.t2);
        passwordField = itemView.findViewById(R.id.s2);
        passwordField.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(passwordField.getContext(), R.attr.H), ChatPrefs.dpToPx(4), 0, 0));
        passwordField.setTypeface(ChatPrefs.getTypeface());
        applyInputStyle(passwordField);

        submitButton = itemView.findViewById(R.id.R1);
        submitButton.getBackground().setColorFilter(ViewUtils.getAttrColor(submitButton.getContext(), R.attr.H), PorterDuff.Mode.SRC_ATOP);
        submitLabel = itemView.findViewById(R.id.T1);
        submitLabel.setTextColor(ViewUtils.getAttrColor(submitButton.getContext(), ThemeAttrs.accentAttr));
        submitLabel.setTypeface(ChatPrefs.getBoldTypeface());

        visibilityToggle = itemView.findViewById(R.id.v2);
        visibilityIcon = itemView.findViewById(R.id.u2);
        visibilityIcon.setColorFilter(ViewUtils.getAttrColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
        errorView = itemView.findViewById(R.id.p2);
        errorView.setTypeface(ChatPrefs.getTypeface());
        timeView = itemView.findViewById(R.id.x5);
        timeView.setTypeface(ChatPrefs.getTypeface());
    }

    /**
     * While the watcher is attached, every change to the field runs onTextChanged and replaces the
     * saved input state. That includes the setText call in bindMessage.
     */
    public void detachWatcher() {
        passwordField.removeTextChangedListener(this);
    }

    public void attachWatcher() {
        passwordField.addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Stores the whole current text on each change, so the saved state always matches the
        // field after the last edit.
        Hashtable<String, Object> input = new Hashtable<>();
        input.put("value", s.toString());
        chatStore.saveInputState(input);
    }

    @Override
    public void bindMessage(SalesIQChat chat, final Message message) {
        super.bindMessage(chat, message);
        setBackgroundAttr(container, R.attr.S0);
        ChatMessagesAdapter.setMessageText(getMessageTextView(), message.getContent(), message, isLeftAligned(), !message.isLastMessage());

        // hideTime is set to true only when the input row is hidden and no card image was shown.
        boolean hideTime = false;
        boolean noImage = true;
        if (message.getMeta() != null && message.getMeta().getDisplayCard() != null && message.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, message.getMeta().getDisplayCard().getImage(), 10);
            noImage = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }
        cardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActionListener().onCardImageClick(message);
            }
        });

        // Unlike the other input cards, the submit button sits outside inputContainer, so its
        // visibility is set alongside the container in both branches.
        if (message.isLastMessage() && chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6|| chat.getStatus() == 5) && message.getMeta() != null && message.getMeta().getInputCard() != null) {
            inputContainer.setVisibility(View.VISIBLE);
            passwordField.setHint(message.getMeta().getInputCard().getPlaceholder());
            submitButton.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);

            String password = null;
            Hashtable<String, Object> savedInput = chatStore.getInputState();
            if(savedInput != null) {
                password = (String) savedInput.get("value");
            }

            // Only saved text is restored. There is no preset value from the input card, and an
            // empty or missing saved value leaves the field blank.
            if(password!=null && password.length()>0) {
                passwordField.setText(password);
                passwordField.setSelection(passwordField.getText().toString().length());
            } else {
                passwordField.setText(null);
            }

            // toggles between masked and plain text
            visibilityToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null transformation means the text is currently shown in plain form, so a
                    // click masks it. A non-null transformation is removed to reveal the text.
                    // Each branch swaps the icon, re-applies its tint and places the cursor after
                    // the last character.
                    if (passwordField.getTransformationMethod() == null){
                        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        passwordField.setSelection(passwordField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.E3));
                        visibilityIcon.setColorFilter(ViewUtils.getAttrColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordField.setTransformationMethod(null);
                        passwordField.setSelection(passwordField.getText().length());
                        visibilityIcon.setImageDrawable(visibilityIcon.getContext().getResources().getDrawable(R.drawable.F3));
                        visibilityIcon.setColorFilter(ViewUtils.getAttrColor(visibilityIcon.getContext(), R.attr.f1), PorterDuff.Mode.SRC_ATOP);
                    }
                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any non-empty text is accepted without trimming, so "   " is sent as three
                    // spaces. Only an empty field shows the error.
                    if(passwordField!=null && passwordField.getText()!=null && passwordField.getText().length()>0) {
                        // The first argument is the text shown in the chat, and the real password
                        // goes in the third. The saved state is cleared only when the handler
                        // returns true.
                        if(actionHandler.submitCardInput("********", Message.Type.WidgetInputName, passwordField.getText().toString(), null)) {
                            chatStore.saveInputState(null);
                        }
                    } else {
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setText(R.string.U1);
                    }
                }
            });

            // Focus handling is applied only when the input row is shown.
            applyInputFocus(passwordField);
        } else {
            inputContainer.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            hideTime = noImage;
        }
        // hideTime is true here only when both the input row and the card image are hidden.
        bindTimeView(message, hideTime, timeView);
    }
}
