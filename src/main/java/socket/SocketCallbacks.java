package socket;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * What a SocketClient asks and tells its owner. Messages arrive decoded by ChatCodec.
 */
public interface SocketCallbacks {
    HashMap getParams();

    HashMap getHeaders();

    void onLog(String message);

    /**
     * Before a reconnect or retry (a first connect is prepared by its caller).
     */
    void onBeforeConnect();

    void onConnectStart();

    /**
     * A reconnect resumed its session: the server's acknowledgement (mtype 0) with the same sid.
     */
    void onReconnect(Hashtable envelope);

    void onOpen();

    void onMessage(Hashtable envelope);

    void onNetworkUp(Hashtable envelope);

    void onClose();
}
