package messages;

/**
 * Status code and message that come with a user's online or offline notice.
 */
public class MessageArgs {
    public final String statusCode;
    public final String statusMessage;

    public MessageArgs(String statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }
}
