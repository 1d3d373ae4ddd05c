package listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.io.File;

/**
 * What a row of the message list asks of the chat window.
 */
public interface ChatActionListener {
    void onCardImageClick(Message message);

    void openFile(File file);

    /**
     * Sends a failed message again, in its place.
     */
    void resendMessage(Message message);
}
