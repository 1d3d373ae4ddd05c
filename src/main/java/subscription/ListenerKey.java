package subscription;

/**
 * The chat type (the messages' "ctype") whose messages a subscriber receives.
 */
public class ListenerKey {
    private final int key;

    public ListenerKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return this.key;
    }
}
