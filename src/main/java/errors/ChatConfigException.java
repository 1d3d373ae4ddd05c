package errors;

/**
 * A connection that cannot start as configured: no domain, or no endpoint to connect to.
 */
public class ChatConfigException extends Exception {
    public ChatConfigException(String message) {
        super(message);
    }
}
