package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;

import font.ChatPrefs;
import util.ViewUtils;

import app.clock.ChatClock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A row of the chat's message list: the message it shows, its text, time and status views, and the
 * look the rows share. A row whose view is tagged "right" shows one of the visitor's own messages.
 */
public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder {
    private final ChatActionListener actionListener;
    private final boolean leftAligned;
    private final TextView messageTextView;
    private final View statusView, messageTextContainer;
    private ConstraintLayout layout;
    private CardActionListener cardActionListener;
    private Message message;

    public BaseChatViewHolder(@NonNull View itemView) {
        this(itemView, null);
    }

    public BaseChatViewHolder(@NonNull View itemView, ChatActionListener actionListener) {
        super(itemView);
        this.actionListener = actionListener;
        this.leftAligned = !"right".equals(itemView.getTag());
        messageTextView = itemView.findViewById(R.id.siq_message_text);
        statusView = itemView.findViewById(R.id.siq_message_status);
        messageTextContainer = itemView.findViewById(R.id.siq_message_text_container);
    }

    /** The bubble the row draws in. */
    public void setLayout(ConstraintLayout layout) {
        this.layout = layout;
    }

    public void bindMessage(SalesIQChat chat, Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public TextView getMessageTextView() {
        return messageTextView;
    }

    public View getMessageTextContainer() {
        return messageTextContainer;
    }

    public View getStatusView() {
        return statusView;
    }

    public TextView getTimeView() {
        return null;
    }

    public TextView getTitleView() {
        return null;
    }

    /** Incoming messages sit on the left; the visitor's own on the right. */
    public boolean isLeftAligned() {
        return leftAligned;
    }

    public ChatActionListener getActionListener() {
        return actionListener;
    }

    public void setCardActionListener(CardActionListener cardActionListener) {
        this.cardActionListener = cardActionListener;
    }

    /** No long-press action on these rows. */
    public View.OnLongClickListener getLongClickListener() {
        return null;
    }

    public int getMinCellWidth() {
        return ChatPrefs.dpToPx(200);
    }

    public int getHorizontalPadding() {
        return ChatPrefs.dpToPx(16);
    }

    public int getVerticalPadding() {
        return ChatPrefs.dpToPx(8);
    }

    public int getCommentTopMargin() {
        return ChatPrefs.dpToPx(4);
    }

    /** Rounds the two top corners only. */
    public float[] getTopCornerRadii() {
        float radius = ChatPrefs.dpToPx(12);
        return new float[]{radius, radius, radius, radius, 0, 0, 0, 0};
    }

    public void applyInputStyle(EditText editText) {
        editText.setTextColor(ViewUtils.getAttrColor(editText.getContext(), android.R.attr.textColorPrimary));
        editText.setHintTextColor(ViewUtils.getAttrColor(editText.getContext(), android.R.attr.textColorTertiary));
        editText.setPadding(getHorizontalPadding(), getVerticalPadding(), getHorizontalPadding(), getVerticalPadding());
    }

    public void applyInputFocus(EditText editText) {
        editText.requestFocus();
    }

    public void setButtonStyle(View button, int radius, int colorAttr) {
        button.setBackground(ViewUtils.createRoundedBackground(Color.TRANSPARENT, ViewUtils.getAttrColor(button.getContext(), colorAttr), radius, 0, 0));
    }

    public void setBackgroundAttr(View view, int attr) {
        setButtonStyle(view, ChatPrefs.dpToPx(12), attr);
    }

    /** Shows the message's time in timeView, or hides it. */
    public void bindTimeView(Message message, boolean hide, TextView timeView) {
        timeView.setVisibility(hide ? View.GONE : View.VISIBLE);
        if (message.getServerTime() != null) {
            timeView.setText(ChatClock.formatTime(message.getServerTime()));
        }
    }

    /** Shows the message's text (its comment) and time. */
    public void setupMessage(Message message) {
        if (messageTextView != null) {
            messageTextView.setText(message.getComment());
        }
        if (getTimeView() != null) {
            bindTimeView(message, false, getTimeView());
        }
    }

    /** A message with a comment shows it. */
    public void updateCommentVisibility(Message message) {
        if (messageTextContainer != null) {
            messageTextContainer.setVisibility(message.getHasComment() ? View.VISIBLE : View.GONE);
        }
    }

    public void updateMessageStatus(Message message) {
        if (statusView instanceof ImageView) {
            ImageView status = (ImageView) statusView;
            if (Message.Status.isFailed(message.getStatus())) {
                status.setImageResource(R.drawable.H1);
            } else if (message.getStatus() == Message.Status.Sent) {
                status.setImageDrawable(null);
            } else {
                status.setImageResource(R.drawable.r3);
            }
        }
    }

    /** Only the visitor's own attachments show how their upload went. */
    public boolean canShowAttachmentStatus() {
        return !leftAligned;
    }

    /** The expand icon opens a sent file only. */
    public void updateAttachmentStatus(Message message, boolean overrideIncomingMessageStyle, ImageView expandIcon) {
        updateMessageStatus(message);
        if (expandIcon != null) {
            expandIcon.setVisibility(message.getStatus() == Message.Status.Sent ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Has the window send a failed message again; the icon shows it on its way. The window sends it as a
     * new message in the failed one's place, and the list draws that, so onDone is not called.
     */
    public void handleRetryClick(SalesIQChat chat, Message message, ImageView statusIcon, ChatActionListener listener, Function2<Boolean, Message, Unit> onDone) {
        if (!Message.Status.isFailed(message.getStatus())) {
            return;
        }
        statusIcon.setImageResource(R.drawable.r3);
        listener.resendMessage(message);
    }

    public void showMinimumSelectionError(int minSelection) {
        Toast.makeText(getContext(), getContext().getString(R.string.l2, minSelection), Toast.LENGTH_SHORT).show();
    }
}
