package events;

/**
 * A subscriber added to a ChatConnection for one chat type; it receives that type's messages.
 */
public interface ChatSubscriber extends MessageListener {
}
