package events;

import common.Product;

import java.util.Hashtable;

/**
 * The messages ChatConnection does not route to a chat type's subscribers. Each callback does
 * nothing unless overridden.
 */
public interface ChatListener {
    /**
     * A message of a type ChatConnection does not handle itself, or -17, -5 and -2, with its "msg".
     */
    default void onMessage(Integer mtype, Object msg) {
    }

    default void onCustomMessage(Object msg) {
    }

    default void onCrossProductMessage(Product product, Object msg) {
    }

    default void onProductMessage(Product product, Object content, String url, String urlString, String category, String sender, Object attachments, String params, String id, String displayName, String orgs, String groups) {
    }

    default void onAcsMessage(String type, Object data) {
    }

    /**
     * mtype 250 to 253, with the whole envelope.
     */
    default void onExtensionMessage(Hashtable envelope) {
    }
}
