package listeners;

import com.zoho.livechat.android.modules.messages.domain.entities.Message;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * What a row of the message list asks of the chat window.
 */
public interface ChatActionListener {
    void onCardImageClick(Message message);

    void openFile(File file);

    /**
     * Sends a failed message again; onDone hears whether it went out, with the message as now stored.
     */
    void resendMessage(Message message, Function2<Boolean, Message, Unit> onDone);
}
