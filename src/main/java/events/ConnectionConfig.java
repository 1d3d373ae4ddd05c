package events;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * What a ChatConnection needs from its owner: the server's address, what to send with a connect,
 * and where the connection's events go. The socket is "(ws|wss)://subDomain.domain/pconnect", so a
 * port, where one is needed, follows the domain. Everything but the address has a default.
 */
public interface ConnectionConfig {
    String getDomain();

    String getSubDomain();

    default boolean isSecure() {
        return false;
    }

    /**
     * Query parameters of every connect and reconnect.
     */
    default HashMap getParams() {
        return new HashMap();
    }

    default HashMap getHeaders() {
        return new HashMap();
    }

    /**
     * Asked on every incoming message; true stops the connection.
     */
    default boolean shouldDisconnect() {
        return false;
    }

    default void beforeConnect() {
    }

    default void log(String message) {
    }

    default void onOpen() {
    }

    /**
     * The server acknowledged a new session.
     */
    default void onConnect(String uname, String orgId, String rsid, String sid, String xa, Hashtable extras) {
    }

    /**
     * A reconnect resumed the session.
     */
    default void onReconnect(Hashtable extras) {
    }

    default void onNetworkUp(Hashtable extras) {
    }

    default void onMessageTime(String mtype, long elapsedMs) {
    }

    /**
     * The socket closed; intentional when the connection was stopped on purpose.
     */
    default void onDisconnect(boolean intentional) {
    }
}
