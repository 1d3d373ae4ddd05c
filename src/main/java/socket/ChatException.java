package socket;

/**
 * A chat call refused, with its code (101: no connection available).
 */
public class ChatException extends Exception {
    private final int code;

    public ChatException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
