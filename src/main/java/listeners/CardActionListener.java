package listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

/**
 * What an input card in the message list asks of the chat window.
 */
public interface CardActionListener {
    /**
     * Sends the card's answer: displayText is shown in the chat, value goes to the server. Returns
     * whether it went out.
     */
    boolean submitCardInput(String displayText, Message.Type widgetType, String value, Object extra);

    /**
     * The option at index of the card's action sheet was chosen; source is its label.
     */
    void onActionSelected(Message.Meta meta, String value, String source, int index);
}
