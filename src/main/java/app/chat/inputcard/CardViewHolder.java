/*
 * Binds a card-style chat message: its text, an optional card image and, for the last message of a
 * chat whose status is 2, 5 or 6, an action button. The time footer is hidden unless the image or
 * the action button is shown. Tapping the action posts an OpenSheetTask that opens the action
 * sheet 200 ms later; OpenSheetTask reads the package-private actionLayout and actionListener
 * fields.
 */
package app.chat.inputcard;

import listeners.CardActionListener;
import listeners.ChatActionListener;

import adapter.ChatMessagesAdapter;

import image.ImageLoader;

import util.ViewUtils;

import font.ChatPrefs;

import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zoho.livechat.android.R;
import com.zoho.livechat.android.models.SalesIQChat;
import com.zoho.livechat.android.modules.messages.domain.entities.Message;

public class CardViewHolder extends BaseChatViewHolder implements View.OnClickListener {
    private TextView footerView, actionLabel;
    private ImageView cardIcon;
    /**
     * Package-private so OpenSheetTask can get the hosting context from this view.
     */
    LinearLayout actionLayout;
    CardActionListener actionListener;
    private ImageView cardImage;
    private ChatActionListener imageClickListener;

    public CardViewHolder(View view, ConstraintLayout baseLayout, CardActionListener actionListener, ChatActionListener imageActionListener) {
        super(view);
        this.setLayout(baseLayout);
        setCardActionListener(actionListener);
        this.actionListener = actionListener;
        this.imageClickListener = imageActionListener;

        cardImage = view.findViewById(R.id.f2);
        actionLayout = view.findViewById(R.id.R1);
        footerView = view.findViewById(R.id.p1);

        actionLayout.getBackground().setColorFilter(ViewUtils.getAttrColor(actionLayout.getContext(), R.attr.H), PorterDuff.Mode.SRC_ATOP);

        actionLabel = view.findViewById(R.id.T1);
        actionLabel.setTypeface(ChatPrefs.getMediumTypeface());

        cardIcon = view.findViewById(R.id.S1);
        cardIcon.setColorFilter(ViewUtils.getAttrColor(view.getContext(), R.attr.I));
    }

    @Override
    public void onClick(View view) {
        // Only the action layout is registered with this listener, and the id check ignores any
        // other view. The Handler binds to the calling thread's looper, and the task runs after a
        // 200 ms delay.
        if (view.getId() == actionLayout.getId()) {
            Handler handler = new Handler();
            handler.postDelayed(new OpenSheetTask(this), 200);
        }
    }

    @Override
    public void bindMessage(SalesIQChat chat, Message resource) {
        super.bindMessage(chat, resource);
        boolean hideTime = true;
        ChatMessagesAdapter.setMessageText(getMessageTextView(), resource.getContent(), resource, isLeftAligned(), !resource.isLastMessage());

        if (resource.getMeta() != null && resource.getMeta().getDisplayCard() != null && resource.getMeta().getDisplayCard().getImage() != null) {
            cardImage.setVisibility(View.VISIBLE);
            ImageLoader.load(cardImage, resource.getMeta().getDisplayCard().getImage(), 10f);
            hideTime = false;
        } else {
            cardImage.setVisibility(View.GONE);
        }

        // The image listener is set even when the image is hidden, and it uses the listener given
        // to the constructor.
        cardImage.setOnClickListener(v -> imageClickListener.onCardImageClick(resource));

        // A null label falls back to the R.string.N1 text.
        if (resource.isLastMessage() && (chat != null && (chat.getStatus() == 2 || chat.getStatus() == 6 || chat.getStatus() == 5))) {
            String label = resource.getMeta().getInputCard().getLabel();
            if (label == null) {
                actionLabel.setText(R.string.N1);
            } else {
                actionLabel.setText(label);
            }

            actionLayout.setVisibility(View.VISIBLE);

            actionLayout.setOnClickListener(this);
            hideTime = false;
        } else {
            actionLayout.setVisibility(View.GONE);
        }

        bindTimeView(getMessage(), hideTime, footerView);
    }
}
