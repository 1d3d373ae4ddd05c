package socket;

import android.content.Context;
import android.net.Uri;

import client.ClientInfo;
import common.ChatCodec;
import common.Product;
import errors.ChatConfigException;
import options.ConnectionOptions;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * The chat socket client, over a WebSocket client. Every frame is JSON text: a message goes out as
 * {"mtype": …, "msg": …}, and each frame that comes in is decoded with ChatCodec and handed to the
 * callbacks. A connect sends the callbacks' params and the connect's own values as the query, and
 * the callbacks' headers.
 */
public class SocketClient {
    private SocketCallbacks callbacks;
    private int protocolVersion;
    /**
     * Connect timeout in seconds.
     */
    private int timeout;
    /**
     * true forces TLS (wss) whatever the URL's scheme; false leaves the scheme to the URL.
     */
    private boolean secure;
    /**
     * The endpoint and values of the last connect, used again by reconnect and retryConnect.
     */
    private String url;
    private String key;
    private Product product;
    private Hashtable extraParams;
    /**
     * The sid a reconnect offered; an acknowledgement with the same sid resumes the session.
     */
    private volatile String resumeSid;
    private volatile WebSocketClient client;

    /**
     * A new client; each ChatConnection keeps its own.
     */
    public static SocketClient getInstance() {
        return new SocketClient();
    }

    public void setCallbacks(SocketCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Opens the socket at url. sessionId and authToken ask the server to resume that session,
     * unless forceNewSession.
     */
    public void connect(Context context, String url, String key, Product product, ClientInfo clientInfo, ConnectionOptions options, boolean forceNewSession, Hashtable extraParams, String sessionId, String authToken, String chatScopeName) throws ChatConfigException {
        this.url = url;
        this.key = key;
        this.product = product;
        this.extraParams = extraParams;
        open(forceNewSession ? null : sessionId, forceNewSession ? null : authToken, null);
    }

    /**
     * Connects again, to domain ("host[:port]") when one is given, else to the last endpoint. A
     * connected socket is left as it is.
     */
    public void reconnect(String domain, String sessionId, String authToken) throws ChatConfigException {
        if (isConnected()) {
            return;
        }
        if (domain != null && this.url != null) {
            this.url = URI.create(this.url).getScheme() + "://" + domain + "/pconnect";
        }
        this.callbacks.onBeforeConnect();
        open(sessionId, authToken, sessionId);
    }

    /**
     * Connects again to the last endpoint, with the given session or, for null, a new one.
     */
    public void retryConnect(String sessionId, String authToken) throws ChatConfigException {
        this.callbacks.onBeforeConnect();
        open(sessionId, authToken, sessionId);
    }

    private void open(String sessionId, String authToken, String resumeSid) throws ChatConfigException {
        if (this.url == null) {
            throw new ChatConfigException("No socket url to connect to");
        }
        HashMap query = new HashMap();
        if (this.callbacks.getParams() != null) {
            query.putAll(this.callbacks.getParams());
        }
        if (this.extraParams != null) {
            query.putAll(this.extraParams);
        }
        query.put("pver", this.protocolVersion);
        if (this.key != null) {
            query.put("key", this.key);
        }
        if (this.product != null) {
            query.put("prd", this.product.name);
        }
        if (sessionId != null && authToken != null) {
            query.put("sid", sessionId);
            query.put("xa", authToken);
        }
        StringBuilder target = new StringBuilder(this.secure ? this.url.replaceFirst("^ws:", "wss:") : this.url);
        char separator = '?';
        for (Object entry : query.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            target.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        HashMap<String, String> headers = new HashMap<>();
        if (this.callbacks.getHeaders() != null) {
            for (Object entry : this.callbacks.getHeaders().entrySet()) {
                headers.put(String.valueOf(((Map.Entry) entry).getKey()), String.valueOf(((Map.Entry) entry).getValue()));
            }
        }
        Connection connection;
        try {
            connection = new Connection(new URI(target.toString()), headers);
        } catch (URISyntaxException e) {
            throw new ChatConfigException("Invalid socket url " + this.url);
        }
        WebSocketClient previous = this.client;
        this.resumeSid = resumeSid;
        this.client = connection;
        if (previous != null) {
            previous.close();
        }
        this.callbacks.onConnectStart();
        connection.connect();
    }

    private static String encode(Object value) {
        return Uri.encode(String.valueOf(value));
    }

    public boolean isConnected() {
        WebSocketClient current = this.client;
        return current != null && current.isOpen();
    }

    public void send(OutgoingMessage message) {
        Hashtable envelope = new Hashtable();
        envelope.put("mtype", message.mtype);
        if (message.msg != null) {
            envelope.put("msg", message.msg);
        }
        this.client.send(ChatCodec.stringify(envelope));
    }

    /**
     * A WebSocket ping; the server answers with a pong.
     */
    public void sendPing() {
        this.client.sendPing();
    }

    /**
     * A heartbeat frame (mtype -3) that tells the server the session is in use.
     */
    public void sendHeartbeat() {
        send(new OutgoingMessage(-3, null));
    }

    /**
     * Closes the socket; the close reaches the callbacks' onClose.
     */
    public void close() {
        WebSocketClient current = this.client;
        if (current != null) {
            current.close();
        }
    }

    public void disconnect() {
        close();
    }

    public void shutdown() {
        close();
    }

    /**
     * Forgets the closed socket, so isConnected is false until the next connect.
     */
    public void reset() {
        this.client = null;
        this.resumeSid = null;
    }

    /**
     * One socket. Events of a socket that another has replaced or that was reset are dropped.
     */
    private class Connection extends WebSocketClient {
        Connection(URI uri, Map<String, String> headers) {
            super(uri, new Draft_6455(), headers, SocketClient.this.timeout * 1000);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (SocketClient.this.client == this) {
                SocketClient.this.callbacks.onOpen();
            }
        }

        @Override
        public void onMessage(String text) {
            if (SocketClient.this.client != this) {
                return;
            }
            Hashtable envelope = (Hashtable) ChatCodec.parse(text);
            Object msg = envelope.get("msg");
            String sid = SocketClient.this.resumeSid;
            if (sid != null && "0".equals(String.valueOf(envelope.get("mtype"))) && msg instanceof Hashtable && sid.equals(((Hashtable) msg).get("sid"))) {
                SocketClient.this.callbacks.onReconnect(envelope);
            } else {
                SocketClient.this.callbacks.onMessage(envelope);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (SocketClient.this.client == this) {
                SocketClient.this.callbacks.onClose();
            }
        }

        @Override
        public void onError(Exception e) {
            SocketClient.this.callbacks.onLog("socket error: " + e);
        }
    }
}
