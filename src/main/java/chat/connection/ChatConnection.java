/*
 * Keeps a single chat socket connection alive and turns its traffic into callbacks. connect builds
 * the endpoint from the config, or from a host the server supplied, and hands it to a SocketClient
 * together with the stored session id and token. The socket reports back through the inner
 * ChatSocketListener, which moves a small state machine, retries dropped links on a
 * java.util.Timer with growing waits, and decodes each incoming envelope by its numeric mtype.
 * Chat events go to subscribers registered under a key matching the payload's chat type, and
 * connection-wide events go to the ChatListener and the config. setConfig must come before
 * connect.
 */
package chat.connection;

import android.content.Context;
import android.util.Log;

import events.ChatListener;
import events.ChatSubscriber;
import events.ConnectionConfig;
import events.MessageListener;

import messages.MessageArgs;
import messages.MessageType;

import common.ChatCodec;
import common.Product;

import errors.ChatConfigException;

import socket.ChatException;
import socket.OutgoingMessage;
import socket.SocketCallbacks;
import socket.SocketClient;

import subscription.ListenerKey;
import client.ClientInfo;
import options.ConnectionOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Locking is narrow: stateLock covers only the lazy creation in connect, and timerLock only the
 * swap of reconnectTimer inside the listener. Every other field is read and written without a
 * lock, from caller threads, from socket callbacks and from the reconnect timer's thread.
 */
public class ChatConnection {
    /**
     * Current lifecycle stage. connect reads it to decide whether to open a socket, and
     * sendMessage, isConnected and shutdownSocket read it to decide whether to act.
     */
    private ConnectionState state;
    /**
     * Supplies the domain, subdomain, scheme choice, params, headers and logging. It also receives
     * the connect, reconnect, open, network-up, disconnect and timing notifications. connect
     * throws while it is unset.
     */
    private ConnectionConfig config;
    /**
     * Obtained from SocketClient.getInstance() on the first connect and kept for all later calls.
     * Its callbacks are wired once, at that moment.
     */
    private SocketClient socket;
    /**
     * True after a deliberate stop: cancelReconnectTimer, disconnect, or a server mtype -5 or -2.
     * While it is true, onClose reports onDisconnect(true) and queues no retry, and an already
     * queued retry task returns at once. connect and closeSocket set it back to false.
     */
    private boolean stopped;
    /**
     * Index into retryDelays for the next wait. Each attempt raises it by one, up to 3. Every
     * success callback and cancelReconnectTimer put it back to 0.
     */
    public int retryCount;
    /**
     * Set by onClose when it starts a retry chain, so that further closes during that chain do not
     * start a second one. Success callbacks and connect clear it.
     */
    public boolean reconnecting;
    /**
     * Copied from the sid field of the mtype 0 handshake and sent on later connect and reconnect
     * calls; clearSession empties it.
     */
    private String sessionId;
    /**
     * Copied from the xa field of the mtype 0 handshake and sent next to sessionId on every
     * connect and reconnect.
     */
    private String authToken;
    /**
     * Guards only the check-and-create of socket and reconnectTimer at the top of connect.
     */
    private final Object stateLock;
    /**
     * Waits between retries, in milliseconds; scheduleReconnect indexes it with retryCount.
     */
    public List retryDelays;
    /**
     * Held while scheduleReconnect installs a new timer and while cancelTimer takes the current
     * one out. The timer thread and a socket callback therefore cannot interleave that swap.
     */
    final Object timerLock;
    /**
     * Wall-clock milliseconds when the latest connect or reconnect attempt began; 0 means no
     * timing is pending. The first success callback logs the elapsed time and zeroes the field, so
     * each attempt is timed once.
     */
    private Long connectStartTime;
    /**
     * Set by mtype -11 or -25. The next onClose then skips the onDisconnect notice and leaves the
     * state DISCONNECTED instead of RECONNECTED, and then clears the flag.
     */
    private boolean redirectPending;
    /**
     * Runs the retry task. A cancelled java.util.Timer accepts no new tasks, so scheduleReconnect
     * builds a fresh one for every attempt.
     */
    private Timer reconnectTimer;
    /**
     * Maps a listener key to an ArrayList of subscribers. onMessage looks lists up with
     * Integer.valueOf of the payload's ctype, so a list is reached only when its key equals that
     * Integer.
     */
    private final HashMap listenersByType;
    /**
     * Receives connection-wide messages: mtype -17, custom, cross-product, product, extension and
     * generic codes. Every call site checks it for null, so it may stay unset.
     */
    private ChatListener listener;
    /**
     * Host taken from an mtype -25 message. When set, connect uses it in place of subdomain plus
     * domain, and reconnectSocket passes it to the socket.
     */
    private String domainOverride;
    /**
     * Passed to socket.setSecure on every connect and reconnect. It is separate from
     * config.isSecure(), which only picks ws or wss for the URL.
     */
    private boolean secureFlag;
    /**
     * Handed to the socket once, when connect first obtains it.
     */
    private int protocolVersion;

    /**
     * Starts DISCONNECTED, with no session, no socket and no timer; connect creates the socket and
     * the timer.
     */
    public ChatConnection() {
        this.state = ConnectionState.DISCONNECTED;
        this.stopped = false;
        this.retryCount = 0;
        this.reconnecting = false;
        this.sessionId = null;
        this.authToken = null;
        this.stateLock = new Object();
        // With retryCount 0 to 3 this selects 3 s, 5 s, 15 s, and then 30 s for every later
        // attempt. Arrays.asList gives a fixed-size list: entries can be replaced but not added or
        // removed.
        this.retryDelays = Arrays.asList(new Long[]{3000L, 5000L, 15000L, 30000L});
        this.timerLock = new Object();
        this.connectStartTime = 0L;
        this.redirectPending = false;
        this.listenersByType = new HashMap();
        this.domainOverride = null;
        this.secureFlag = false;
        this.protocolVersion = 1;
    }

    /**
     * Replaces the single ChatListener. Passing null turns the connection-wide notifications off,
     * since each use checks for null.
     */
    public void setListener(ChatListener listener) {
        this.listener = listener;
    }

    /**
     * Must be given a domain and subdomain before connect. The socket callbacks also read this
     * field, so replacing it mid-session changes where later events go.
     */
    public void setConfig(ConnectionConfig config) {
        this.config = config;
    }

    /**
     * Opens a socket connect only when the socket is not already connected and the state is
     * DISCONNECTED after the reset steps; otherwise it returns quietly. It throws
     * ChatConfigException when the domain or subdomain is missing or blank, or when the socket's
     * connect throws one. Other failures are logged and swallowed.
     */
    public void connect(final Context context, final String chatScopeName, final ConnectionOptions connectionOptions, final String key, final Product product, final ClientInfo clientInfo, final boolean forceNewSession, final Hashtable extraParams) throws ChatConfigException {
        // Only the lazy creation below is locked; the rest of connect runs outside the lock.
        synchronized (this.stateLock) {
            if (this.socket == null) {
                this.socket = SocketClient.getInstance();
                // Callbacks are attached only when the socket is first obtained, so every later
                // event for this connection arrives at ChatSocketListener.
                this.socket.setCallbacks(new ChatSocketListener());
                this.socket.setProtocolVersion(this.protocolVersion);
            }
            // Gives cancel calls elsewhere a target. Retries never reuse this object:
            // scheduleReconnect always installs a new Timer.
            if (this.reconnectTimer == null) {
                this.reconnectTimer = new Timer();
            }
        }
        // A live socket turns the whole call into a no-op, so repeated connect calls do not open a
        // second connection.
        if (!isSocketConnected()) {
            // A connect already in flight is not restarted. Clearing stopped only lets that
            // attempt's eventual close start a retry chain.
            if (this.state == ConnectionState.CONNECTING) {
                this.stopped = false;
            }
            // RECONNECTED means a retry chain may be running. It is torn down here, with
            // retryCount back at 0, so this call can open a fresh connection through the
            // DISCONNECTED branch below.
            if (this.state == ConnectionState.RECONNECTED) {
                this.reconnecting = false;
                if (this.reconnectTimer != null) {
                    this.reconnectTimer.cancel();
                    this.reconnectTimer.purge();
                }
                this.retryCount = 0;
                this.state = ConnectionState.DISCONNECTED;
            }
            // Checked after the RECONNECTED reset, so a failed check leaves the state DISCONNECTED
            // and any retry timer cancelled. A value made only of whitespace counts as missing.
            if (this.config == null || this.config.getDomain() == null || this.config.getDomain().trim().length() == 0 || this.config.getSubDomain() == null || this.config.getSubDomain().trim().length() == 0) {
                throw new ChatConfigException("Domain and SubDomain should be given");
            }
            // Only DISCONNECTED leads to a connect; CONNECTING and CONNECTED fall through and
            // return.
            if (this.state == ConnectionState.DISCONNECTED) {
                this.state = ConnectionState.CONNECTING;
                this.reconnecting = false;
                this.stopped = false;
                // The URL is the scheme, "://", the subdomain, a dot and the domain. With an
                // override from mtype -25 it is the scheme, "://" and the override alone.
                // "/pconnect" is appended in the socket call.
                String scheme = this.config.isSecure() ? "wss" : "ws";
                String url = scheme + "://" + this.config.getSubDomain() + "." + this.config.getDomain();
                if (this.domainOverride != null) {
                    url = scheme + "://" + this.domainOverride;
                }
                this.socket.setTimeout(60);
                try {
                    // Start mark for the timing logs of the mtype 0, onReconnect, onOpen and
                    // onNetworkUp callbacks.
                    this.connectStartTime = System.currentTimeMillis();
                    // Runs before the log line and the socket connect. An exception it throws is
                    // handled by the catches below, which restore DISCONNECTED.
                    this.config.beforeConnect();
                    if (this.config != null) {
                        this.config.log("connect started --->");
                    }
                    this.socket.setSecure(this.secureFlag);
                    // sessionId and authToken are null on a first connect and after clearSession.
                    // Otherwise they hold the values from the last mtype 0 handshake.
                    this.socket.connect(context, url + "/pconnect", key, product, clientInfo, connectionOptions, forceNewSession, extraParams, this.sessionId, this.authToken, chatScopeName);
                } catch (ChatConfigException e) {
                    this.state = ConnectionState.DISCONNECTED;
                    throw e;
                } catch (Exception e) {
                    this.state = ConnectionState.DISCONNECTED;
                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * cancelReconnectTimer runs first, so stopped is already true when the close arrives. onClose
     * then reports onDisconnect(true) and queues no retry.
     */
    public void disconnect() {
        cancelReconnectTimer();
        try {
            // The state is set before the socket call, so it reads DISCONNECTED even when
            // socket.disconnect throws.
            this.state = ConnectionState.DISCONNECTED;
            this.socket.disconnect();
        } catch (Exception e) {
            Log.e("WMSLibrary", Log.getStackTraceString(e));
        }
    }

    /**
     * Always stops retries, but shuts the socket down only in CONNECTED; in any other state the
     * socket is left as it is.
     */
    public void shutdownSocket() {
        cancelReconnectTimer();
        if (this.state == ConnectionState.CONNECTED) {
            try {
                this.socket.shutdown();
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns true when no config is set and nothing is logged, and false after the message has
     * been handed to config.log.
     */
    public boolean logMessage(String message) {
        if (this.config == null) {
            return true;
        }
        this.config.log(message);
        return false;
    }

    /**
     * Closes as if the link had dropped. stopped is cleared first, so the resulting onClose
     * reports onDisconnect(false), moves to RECONNECTED and queues a retry unless a chain is
     * already running. Does nothing when the state is already DISCONNECTED.
     */
    public void closeSocket() {
        try {
            if (this.state != ConnectionState.DISCONNECTED) {
                this.stopped = false;
                this.socket.close();
            }
        } catch (Exception e) {
            Log.e("WMPEXAdapter", Log.getStackTraceString(e));
        }
    }

    /**
     * Stops automatic reconnection: stopped makes any queued retry task return early and keeps
     * onClose from queueing another. The timer is cancelled but stays in the field. retryCount
     * returns to 0, so the next chain starts again at the 3 s wait.
     */
    public void cancelReconnectTimer() {
        this.stopped = true;
        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
            this.reconnectTimer.purge();
        }
        this.retryCount = 0;
    }

    /**
     * Reflects the state machine, not the socket. True from mtype 0, onReconnect or onNetworkUp
     * until onClose, disconnect or a reset inside connect.
     */
    public boolean isConnected() {
        return this.state == ConnectionState.CONNECTED;
    }

    /**
     * Asks the socket itself. Returns false when no socket exists yet or when its isConnected call
     * throws.
     */
    public boolean isSocketConnected() {
        boolean connected;
        try {
            connected = this.socket != null ? this.socket.isConnected() : false;
        } catch (Exception e) {
            connected = false;
        }
        return connected;
    }

    /**
     * Passes straight to the socket with no state check; sendHeartbeat below works the same way.
     */
    public void sendPing() {
        this.socket.sendPing();
    }

    public void sendHeartbeat() {
        this.socket.sendHeartbeat();
    }

    /**
     * Throws ChatException with code 101 unless the state is CONNECTED. A failure inside
     * socket.send is logged and not reported to the caller.
     */
    public void sendMessage(final OutgoingMessage outgoingMessage) throws ChatException {
        if (this.state != ConnectionState.CONNECTED) {
            throw new ChatException(101, "No connection available");
        }
        try {
            this.socket.send(outgoingMessage);
        } catch (Exception e) {
            Log.e("WMSLibrary", Log.getStackTraceString(e));
        }
    }

    /**
     * A null key or subscriber is ignored. The subscriber is appended only if the list holds no
     * equal one, so adding it twice still delivers each event once. Dispatch later casts every
     * entry to MessageListener.
     */
    public void addListener(final ListenerKey listenerKey, final ChatSubscriber chatSubscriber) {
        if (listenerKey == null || chatSubscriber == null) {
            return;
        }

        ArrayList subscribers;
        // The same ArrayList instance stays in the map, so a subscriber added to an existing key
        // is seen by the next dispatch.
        if (this.listenersByType.containsKey(listenerKey.getKey())) {
            subscribers = (ArrayList) this.listenersByType.get(listenerKey.getKey());
        } else {
            subscribers = new ArrayList();
        }
        if (!subscribers.contains(chatSubscriber)) {
            subscribers.add(chatSubscriber);
            this.listenersByType.put(listenerKey.getKey(), subscribers);
        }
    }

    /**
     * Drops every subscriber under the key at once; there is no call that removes a single
     * subscriber.
     */
    public void removeListener(final ListenerKey listenerKey) {
        if (listenerKey == null) {
            return;
        }

        if (this.listenersByType.containsKey(listenerKey.getKey())) {
            ArrayList subscribers = (ArrayList) this.listenersByType.get(listenerKey.getKey());
            if (subscribers != null) {
                subscribers.clear();
            }
            this.listenersByType.remove(Integer.valueOf(listenerKey.getKey()));
        }
    }

    /**
     * Forgets the session, so the next connect or reconnect sends null sid and token. It also
     * clears the JVM system properties named sid and xa.
     */
    public void clearSession() {
        this.sessionId = null;
        this.authToken = null;
        System.clearProperty("sid");
        System.clearProperty("xa");
    }

    /**
     * Lifecycle: DISCONNECTED -> CONNECTING (connect; back to DISCONNECTED when the socket's
     * connect call fails) -> CONNECTED (mtype 0, onReconnect or onNetworkUp). onClose sets
     * DISCONNECTED, or RECONNECTED when the close was not deliberate. sendMessage works only in
     * CONNECTED.
     */
    static enum ConnectionState {
        CONNECTING,
        DISCONNECTED,
        /**
         * connect treats RECONNECTED as a reset point: it cancels the retry timer and returns to
         * DISCONNECTED before opening a fresh connection.
         */
        RECONNECTED,
        CONNECTED;
    }

    /**
     * Receives every socket callback and works on the outer instance's fields directly, including
     * from the reconnect timer's thread. It forwards decoded events to the config, the
     * ChatListener and the subscribers.
     */
    private class ChatSocketListener implements SocketCallbacks {
        @Override
        public HashMap getParams() {
            return ChatConnection.this.config.getParams();
        }

        @Override
        public HashMap getHeaders() {
            return ChatConnection.this.config.getHeaders();
        }

        /**
         * Queues one retry after retryDelays[retryCount]. The task reconnects, raises retryCount
         * up to 3 and, while the state is not CONNECTED and no stop was requested, calls this
         * method again. The waits therefore run 3 s, 5 s, 15 s, 30 s, 30 s and so on, until a
         * success callback or a stop ends the chain.
         */
        public void scheduleReconnect() {
            // When this runs inside the retry task, it cancels the timer that is running that
            // task. java.util.Timer lets the current task finish, and the next attempt runs on the
            // new timer created below.
            cancelTimer();
            synchronized (ChatConnection.this.timerLock) {
                ChatConnection.this.reconnectTimer = new Timer();
                ChatConnection.this.reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A stop or a success since scheduling turns the queued attempt into a
                        // no-op, and no further attempt is queued.
                        if (ChatConnection.this.stopped || ChatConnection.this.state == ChatConnection.ConnectionState.CONNECTED) {
                            return;
                        }
                        ChatConnection.this.reconnectSocket();
                        // The cap keeps the index inside the four delays. After the third attempt
                        // retryCount reaches 3, and every later wait is 30000 ms.
                        if (ChatConnection.this.retryCount < 3) {
                            ChatConnection.this.retryCount++;
                        }
                        // The state is checked right after reconnectSocket() returns. An attempt
                        // whose success is reported later by a callback still schedules one more
                        // attempt. onReconnect, onOpen, onNetworkUp or an mtype 0 message then
                        // cancels it, and an attempt that still fires on a connected or stopped
                        // connection does nothing. A deliberate stop schedules no further attempt.
                        if (!ChatConnection.this.stopped && ChatConnection.this.state != ChatConnection.ConnectionState.CONNECTED) {
                            scheduleReconnect();
                        }
                    }
                }, (long) ChatConnection.this.retryDelays.get(ChatConnection.this.retryCount));
            }
        }

        @Override
        public void onLog(String message) {
            if (ChatConnection.this.config != null) {
                ChatConnection.this.config.log(message);
            }
        }

        /**
         * Takes the timer out of the field under timerLock and cancels it outside the lock. The
         * field is left null, so the next connect creates a placeholder and scheduleReconnect a
         * fresh timer. Errors from cancel are logged.
         */
        void cancelTimer() {
            Timer timer = null;
            synchronized (ChatConnection.this.timerLock) {
                if (ChatConnection.this.reconnectTimer != null) {
                    timer = ChatConnection.this.reconnectTimer;
                    ChatConnection.this.reconnectTimer = null;
                }
            }

            if (timer != null) {
                try {
                    timer.cancel();
                    timer.purge();
                    return;
                } catch (Exception e) {
                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                    return;
                }
            }
            return;
        }

        @Override
        public void onBeforeConnect() {
            if (ChatConnection.this.config != null) {
                ChatConnection.this.config.log("connect started onBeforeConnect--->");
            }
            ChatConnection.this.config.beforeConnect();
        }

        @Override
        public void onConnectStart() {
            if (ChatConnection.this.config != null) {
                ChatConnection.this.config.log("connect started onConnectStart--->");
            }
        }

        @Override
        public void onReconnect(Hashtable envelope) {
            try {
                Hashtable result = new Hashtable();
                try {
                    Hashtable msg = (Hashtable) envelope.get("msg");
                    if (msg.containsKey("t")) {
                        String t = (String) msg.get("t");
                        if (t != null) {
                            result.put("t", t);
                        }
                    }
                } catch (Exception e) {
                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                }
                // Example: an attempt started at 1000 and confirmed at 1450 logs 450. Zeroing the
                // mark makes later success callbacks skip this log until the next attempt begins.
                if (ChatConnection.this.connectStartTime != 0) {
                    if (ChatConnection.this.config != null) {
                        ChatConnection.this.config.log("onReconnect time --->" + (System.currentTimeMillis() - ChatConnection.this.connectStartTime));
                    }
                    ChatConnection.this.connectStartTime = 0L;
                }
                // Unlike the mtype 0 path, this path leaves sessionId and authToken as they were.
                ChatConnection.this.state = ChatConnection.ConnectionState.CONNECTED;
                ChatConnection.this.reconnecting = false;
                if (ChatConnection.this.reconnectTimer != null) {
                    ChatConnection.this.reconnectTimer.cancel();
                    ChatConnection.this.reconnectTimer.purge();
                }
                ChatConnection.this.retryCount = 0;
                ChatConnection.this.config.onReconnect(result);
            } catch (Exception exception) {
                Log.e("WMSLibrary", Log.getStackTraceString(exception));
            }
        }

        @Override
        public void onOpen() {
            ChatConnection.this.reconnecting = false;
            if (ChatConnection.this.reconnectTimer != null) {
                ChatConnection.this.reconnectTimer.cancel();
                ChatConnection.this.reconnectTimer.purge();
            }
            ChatConnection.this.retryCount = 0;
            ChatConnection.this.config.onOpen();
            if (ChatConnection.this.config != null) {
                ChatConnection.this.config.log("onOpen time --->" + (System.currentTimeMillis() - ChatConnection.this.connectStartTime));
            }
        }

        @Override
        public void onMessage(Hashtable envelope) {
            Integer mtypeValue;
            int mtype;
            long currentTimeMillis;
            try {
                // mtype may arrive as any object whose toString is an integer. A missing or
                // non-numeric value is logged and the envelope is dropped with no other effect.
                mtypeValue = Integer.valueOf(envelope.get("mtype").toString());
                mtype = mtypeValue.intValue();
                // Start point for the dispatch time reported to onMessageTime at the end.
                currentTimeMillis = System.currentTimeMillis();
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
                return;
            }

            try {
                // Checked for every incoming message before dispatch. When the config asks for a
                // disconnect, retries stop and a CONNECTED socket is shut down, but this message
                // is still dispatched below.
                if (ChatConnection.this.config != null && ChatConnection.this.config.shouldDisconnect()) {
                    ChatConnection.this.cancelReconnectTimer();
                    ChatConnection.this.shutdownSocket();
                }
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
            }

            try {
                // connectStartTime is non-zero only until an attempt's first success callback, so
                // this logs the mtype of messages that arrive before that point.
                if (ChatConnection.this.connectStartTime != 0 && ChatConnection.this.config != null) {
                    ChatConnection.this.config.log("onConnect first mtype --->" + mtype);
                }
                // mtype 0 completes the handshake: the connection becomes CONNECTED, retries stop,
                // and the session id and token are stored for later connects and reconnects.
                if (mtype == 0) {
                    if (ChatConnection.this.connectStartTime != 0) {
                        if (ChatConnection.this.config != null) {
                            ChatConnection.this.config.log("onConnect time --->" + (System.currentTimeMillis() - ChatConnection.this.connectStartTime));
                        }
                        ChatConnection.this.connectStartTime = 0L;
                    }
                    ChatConnection.this.state = ChatConnection.ConnectionState.CONNECTED;
                    ChatConnection.this.reconnecting = false;
                    cancelTimer();
                    ChatConnection.this.retryCount = 0;
                    Hashtable extras = new Hashtable();
                    // The handshake fields, sid and xa included, are read only when a config
                    // exists. Without one, sessionId and authToken keep their old values.
                    if (ChatConnection.this.config != null) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String uname = (String) msg.get("uname");
                        String orgId = (String) msg.get("orgid");
                        String rsid = (String) msg.get("rsid");
                        String deprecated = (String) msg.get("deprecated");
                        // Hashtable rejects null values, so each optional field is checked before
                        // it is put. Absent fields therefore show up as missing keys in extras.
                        if (deprecated != null) {
                            extras.put("deprecated", deprecated);
                        }
                        String nickName = (String) msg.get("nname");
                        if (nickName != null) {
                            extras.put("nname", nickName);
                        }
                        // A handshake without xa or sid sets the stored field to null, and later
                        // connects then send null for it.
                        ChatConnection.this.authToken = (String) msg.get("xa");
                        String emailId = (String) msg.get("emailid");
                        if (emailId != null) {
                            extras.put("emailid", emailId);
                        }
                        ChatConnection.this.sessionId = (String) msg.get("sid");
                        String t = (String) msg.get("t");
                        if (t != null) {
                            extras.put("t", t);
                        }
                        String ttl = (String) msg.get("ttl");
                        if (ttl != null) {
                            extras.put("ttl", ttl);
                        }
                        ChatConnection.this.config.onConnect(uname, orgId, rsid, ChatConnection.this.sessionId, ChatConnection.this.authToken, extras);
                    }
                } else if (mtype != -3 && mtype != -4) {
                    // -17 is logged in full through the config and forwarded to the ChatListener
                    // whenever msg is present.
                    if (mtype == -17) {
                        if (ChatConnection.this.config != null) {
                            Hashtable msg = (Hashtable) envelope.get("msg");
                            if (msg != null) {
                                String msgStr = ChatCodec.stringify(msg);
                                ChatConnection.this.config.log("connect log | mType:-17 | msgStr:" + msgStr);
                            }
                        }
                        if (ChatConnection.this.listener != null) {
                            Hashtable msg = (Hashtable) envelope.get("msg");
                            if (msg != null) {
                                ChatConnection.this.listener.onMessage(mtypeValue, msg);
                            }
                        }
                    } else if (mtype == -11) {
                        // Marks only the next close as a redirect; onClose reads and clears the
                        // flag.
                        ChatConnection.this.redirectPending = true;
                    } else if (mtype == MessageType.WM_JOIN.getCode()) {
                        // Join notices go to every subscriber registered under the payload's
                        // ctype. extras receives only the optional fields that are present.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatType = (String) msg.get("ctype");
                        String chatId = (String) msg.get("chid");
                        String customGroup = (String) msg.get("customgroup");
                        String title = (String) msg.get("title");
                        String history = (String) msg.get("history");
                        String participantCount = (String) msg.get("pcount");
                        String blockPnsInterval = (String) msg.get("blockpnsinterval");
                        ArrayList users = (ArrayList) msg.get("users");
                        String persistAnonUsers = (String) msg.get("persistannonusers");
                        String creator = (String) msg.get("creator");
                        String addInfo = (String) msg.get("addinfo");
                        Hashtable extras = new Hashtable();
                        // isfollower must be a Boolean and the thread fields must be Strings. Any
                        // other type throws and ends this branch in the outer handler.
                        if (msg.containsKey("isfollower")) {
                            extras.put("isfollower", (Boolean) msg.get("isfollower"));
                        }
                        if (msg.containsKey("parentchatid")) {
                            extras.put("parentchatid", (String) msg.get("parentchatid"));
                        }
                        if (msg.containsKey("threadmsguid")) {
                            extras.put("threadmsguid", (String) msg.get("threadmsguid"));
                        }
                        Object joinContext = msg.get("context");
                        if (joinContext != null) {
                            extras.put("context", joinContext);
                        }
                        if (customGroup != null) {
                            extras.put("customgroup", customGroup);
                        }
                        if (persistAnonUsers != null) {
                            // persistannonusers is parsed to an int. A non-numeric value throws
                            // into the outer handler, and no subscriber hears of the join.
                            extras.put("persistannonusers", Integer.parseInt(persistAnonUsers));
                        }
                        if (creator != null && creator.trim().length() > 0) {
                            extras.put("creator", creator);
                        }
                        String subscriberCount = msg.containsKey("subscribercount") ? (String) msg.get("subscribercount") : null;
                        if (subscriberCount != null && !subscriberCount.trim().isEmpty()) {
                            extras.put("subscribercount", subscriberCount);
                        }
                        // A missing or non-numeric ctype throws here. When no subscribers are
                        // registered for the type, the notice is dropped.
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onJoin(chatId, title, history, users, blockPnsInterval, addInfo, participantCount, extras);
                            }
                        }
                    } else if (mtype == MessageType.WM_TXT_MSG.getCode()) {
                        // Text messages: fields of the envelope's msg act as defaults, and each
                        // entry of its msglist, or msg itself when there is no list, is delivered
                        // as one message. The payload's or an entry's own mtype can redirect
                        // delivery to onAttachment.
                        Hashtable extras = new Hashtable();
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatType = (String) msg.get("ctype");
                        boolean nc;
                        if (msg.containsKey("nc")) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case.
                            // Anything else, or a missing nc key, gives false.
                            nc = Boolean.parseBoolean((String) msg.get("nc"));
                        } else {
                            nc = false;
                        }
                        String chatId;
                        if (msg.containsKey("chid")) {
                            chatId = (String) msg.get("chid");
                        } else {
                            chatId = null;
                        }
                        if (msg.containsKey("ismoderated")) {
                            extras.put("ismoderated", msg.get("ismoderated"));
                        }
                        String sender;
                        if (msg.containsKey("sender")) {
                            sender = (String) msg.get("sender");
                        } else {
                            sender = null;
                        }
                        String displayName;
                        if (msg.containsKey("dname")) {
                            displayName = (String) msg.get("dname");
                        } else {
                            displayName = null;
                        }
                        String customGroup = msg.containsKey("customgroup") ? (String) msg.get("customgroup") : null;
                        String message = msg.containsKey("m") ? (String) msg.get("m") : null;
                        String h;
                        if (msg.containsKey("h")) {
                            h = (String) msg.get("h");
                        } else {
                            h = null;
                        }
                        String ht;
                        if (msg.containsKey("ht")) {
                            ht = (String) msg.get("ht");
                        } else {
                            ht = null;
                        }
                        String history = msg.containsKey("history") ? (String) msg.get("history") : null;
                        String time = msg.containsKey("time") ? String.valueOf(msg.get("time")) : null;
                        String mod = msg.containsKey("mod") ? (String) msg.get("mod") : null;
                        if (msg.containsKey("mtype")) {
                            // The payload's mtype replaces the outer code, both for routing below
                            // and for the timing report. For example, an attachment code here
                            // sends each entry to onAttachment.
                            mtype = Integer.valueOf(ChatCodec.stringify(msg.get("mtype"))).intValue();
                        }
                        if (msg.containsKey("reply_to")) {
                            extras.put("reply_to", msg.get("reply_to"));
                        }
                        if (msg.containsKey("lmsgaddinfo")) {
                            extras.put("lmsgaddinfo", msg.get("lmsgaddinfo"));
                        }
                        if (msg.containsKey("lmsgtime")) {
                            extras.put("lmsgtime", msg.get("lmsgtime"));
                        }
                        if (msg.containsKey("lmsguid")) {
                            extras.put("lmsguid", msg.get("lmsguid"));
                        }
                        if (h != null) {
                            extras.put("h", h);
                        }
                        if (ht != null) {
                            extras.put("ht", ht);
                        }
                        try {
                            // The flag must be a Boolean. Another type throws a ClassCastException
                            // that is logged, leaving unread unset while the rest of the branch
                            // carries on.
                            if (msg.containsKey("includesenderinunread") && ((Boolean) msg.get("includesenderinunread")).booleanValue()) {
                                extras.put("unread", Boolean.TRUE);
                            }
                        } catch (Exception e) {
                            Log.e("WMSLibrary", Log.getStackTraceString(e));
                        }
                        if (msg.containsKey("title")) {
                            extras.put("title", (String) msg.get("title"));
                        }
                        String addInfo = msg.containsKey("addinfo") ? (String) msg.get("addinfo") : null;
                        // Chat type "11" takes its chat id from threadchatid when present and
                        // copies the thread fields into extras; the title is stored again as
                        // threadtitle. A null ctype throws here into the outer handler.
                        if (chatType.equals("11")) {
                            try {
                                if (msg.containsKey("threadchatid")) {
                                    chatId = (String) msg.get("threadchatid");
                                }
                                if (msg.containsKey("channelData")) {
                                    extras.put("channelData", msg.get("channelData"));
                                }
                                if (msg.containsKey("isfirstthreadmessage")) {
                                    extras.put("isfirstthreadmessage", msg.get("isfirstthreadmessage"));
                                }
                                if (msg.containsKey("post_in_parent")) {
                                    extras.put("post_in_parent", msg.get("post_in_parent"));
                                }
                                if (msg.containsKey("parentchatid")) {
                                    extras.put("parentchatid", (String) msg.get("parentchatid"));
                                }
                                if (msg.containsKey("parentmsguid")) {
                                    extras.put("parentmsguid", (String) msg.get("parentmsguid"));
                                }
                                if (msg.containsKey("parentmessagesenderid")) {
                                    extras.put("parentmessagesenderid", (String) msg.get("parentmessagesenderid"));
                                }
                                if (msg.containsKey("title")) {
                                    extras.put("threadtitle", (String) msg.get("title"));
                                }
                                if (msg.containsKey("pcount")) {
                                    // pcount is the last step of the try, so a non-numeric value
                                    // loses only pcount; the thread fields stored before it stay.
                                    extras.put("pcount", Integer.valueOf((String) msg.get("pcount")));
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                        }
                        if (msg.containsKey("temp_info")) {
                            extras.put("temp_info", msg.get("temp_info"));
                        }
                        if (msg.containsKey("schMsgInfo")) {
                            extras.put("schMsgInfo", msg.get("schMsgInfo"));
                        }
                        try {
                            // Translation fields are grouped into one nested table, which is added
                            // only when at least one of them is present.
                            Hashtable translations = new Hashtable();
                            if (msg.containsKey("language_detection_version")) {
                                translations.put("language_detection_version", msg.get("language_detection_version"));
                            }
                            if (msg.containsKey("detected_language")) {
                                translations.put("detected_language", msg.get("detected_language"));
                            }
                            if (msg.containsKey("translation")) {
                                translations.put("translation", msg.get("translation"));
                            }
                            if (!translations.isEmpty()) {
                                extras.put("translations", translations);
                            }
                        } catch (Exception e) {
                            Log.e("WMSLibrary", Log.getStackTraceString(e));
                        }
                        ArrayList messages = new ArrayList();
                        // Without msglist the payload itself becomes the single entry. An empty
                        // msglist delivers nothing.
                        if (msg.containsKey("msglist")) {
                            messages = (ArrayList) msg.get("msglist");
                        } else {
                            messages.add(msg);
                        }
                        // Each entry may override the values taken from the envelope
                        for (Object next : messages) {
                            // Variables and extras carry over from entry to entry: a key set by an
                            // earlier entry stays for later ones unless an entry sets it again.
                            // The same extras table is passed to every callback.
                            Hashtable item = (Hashtable) next;
                            if (item.containsKey("chid")) {
                                chatId = (String) item.get("chid");
                            }
                            if (item.containsKey("ismoderated")) {
                                extras.put("ismoderated", item.get("ismoderated"));
                            }
                            if (item.containsKey("sender")) {
                                sender = (String) item.get("sender");
                            }
                            if (item.containsKey("dname")) {
                                displayName = (String) item.get("dname");
                            }
                            if (item.containsKey("customgroup")) {
                                customGroup = (String) item.get("customgroup");
                            }
                            if (item.containsKey("title")) {
                                extras.put("title", (String) item.get("title"));
                            }
                            // content is the entry's nested msg and meta is its meta. Either may
                            // be null, and both are passed on as they are.
                            Object content = item.get("msg");
                            Object meta = item.get("meta");
                            try {
                                if (item.containsKey("includesenderinunread") && ((Boolean) item.get("includesenderinunread")).booleanValue()) {
                                    extras.put("unread", Boolean.TRUE);
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                            String msgId = (String) item.get("msgid");
                            String msgUid = (String) item.get("msguid");
                            // -1 stands for no revision. version wins over revision, and a value
                            // that is not an Integer is logged and leaves -1, so no revision key
                            // is added.
                            int revision = -1;
                            try {
                                if (item.containsKey("version")) {
                                    revision = (Integer) item.get("version");
                                } else if (item.containsKey("revision")) {
                                    revision = (Integer) item.get("revision");
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                            if (chatType.equals("11")) {
                                try {
                                    if (item.containsKey("threadchatid")) {
                                        chatId = (String) item.get("threadchatid");
                                    }
                                    if (item.containsKey("channelData")) {
                                        extras.put("channelData", item.get("channelData"));
                                    }
                                    if (item.containsKey("isfirstthreadmessage")) {
                                        extras.put("isfirstthreadmessage", item.get("isfirstthreadmessage"));
                                    }
                                    if (item.containsKey("post_in_parent")) {
                                        extras.put("post_in_parent", item.get("post_in_parent"));
                                    }
                                    if (item.containsKey("parentchatid")) {
                                        extras.put("parentchatid", (String) item.get("parentchatid"));
                                    }
                                    if (item.containsKey("parentmsguid")) {
                                        extras.put("parentmsguid", (String) item.get("parentmsguid"));
                                    }
                                    if (item.containsKey("parentmessagesenderid")) {
                                        extras.put("parentmessagesenderid", (String) item.get("parentmessagesenderid"));
                                    }
                                    if (item.containsKey("title")) {
                                        extras.put("threadtitle", (String) item.get("title"));
                                    }
                                    if (item.containsKey("pcount")) {
                                        extras.put("pcount", Integer.valueOf((String) item.get("pcount")));
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                            }
                            if (item.containsKey("m")) {
                                message = (String) item.get("m");
                            }
                            if (item.containsKey("h")) {
                                h = (String) item.get("h");
                            }
                            if (item.containsKey("ht")) {
                                ht = (String) item.get("ht");
                            }
                            if (item.containsKey("history")) {
                                history = (String) item.get("history");
                            }
                            if (item.containsKey("time")) {
                                time = String.valueOf(item.get("time"));
                            }
                            if (item.containsKey("mod")) {
                                mod = (String) item.get("mod");
                            }
                            if (item.containsKey("mtype")) {
                                // An entry's mtype overrides the code again, and once set it also
                                // applies to the entries after it.
                                mtype = Integer.valueOf(ChatCodec.stringify(item.get("mtype"))).intValue();
                            }
                            if (revision != -1) {
                                extras.put("revision", revision);
                            }
                            if (customGroup != null) {
                                extras.put("customgroup", customGroup);
                            }
                            if (item.containsKey("reply_to")) {
                                extras.put("reply_to", item.get("reply_to"));
                            }
                            if (item.containsKey("lmsgaddinfo")) {
                                extras.put("lmsgaddinfo", item.get("lmsgaddinfo"));
                            }
                            if (item.containsKey("lmsgtime")) {
                                extras.put("lmsgtime", item.get("lmsgtime"));
                            }
                            if (item.containsKey("lmsguid")) {
                                extras.put("lmsguid", item.get("lmsguid"));
                            }
                            if (item.containsKey("temp_info")) {
                                extras.put("temp_info", item.get("temp_info"));
                            }
                            if (item.containsKey("schMsgInfo")) {
                                extras.put("schMsgInfo", item.get("schMsgInfo"));
                            }
                            try {
                                Hashtable translations = new Hashtable();
                                if (item.containsKey("language_detection_version")) {
                                    translations.put("language_detection_version", item.get("language_detection_version"));
                                }
                                if (item.containsKey("detected_language")) {
                                    translations.put("detected_language", item.get("detected_language"));
                                }
                                if (item.containsKey("translation")) {
                                    translations.put("translation", item.get("translation"));
                                }
                                if (!translations.isEmpty()) {
                                    extras.put("translations", translations);
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                            if (item.containsKey("addinfo")) {
                                addInfo = (String) item.get("addinfo");
                            }
                            if (h != null) {
                                extras.put("h", h);
                            }
                            if (ht != null) {
                                extras.put("ht", ht);
                            }
                            // Each entry goes to every subscriber of its ctype. A code that is
                            // neither text nor attachment delivers nothing.
                            ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                            if (subscribers != null) {
                                if (mtype == MessageType.WM_TXT_MSG.getCode()) {
                                    for (Object subscriber : subscribers) {
                                        ((MessageListener) subscriber).onTextMessage(chatId, sender, displayName, history, content, msgId, msgUid, time, nc, addInfo, meta, message, extras);
                                    }
                                } else if (mtype == MessageType.WM_NFY_ATTACH.getCode()) {
                                    for (Object subscriber : subscribers) {
                                        ((MessageListener) subscriber).onAttachment(chatId, sender, displayName, content, msgId, msgUid, history, mod, nc, time, addInfo, meta, message, extras);
                                    }
                                }
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_ATTACH.getCode()) {
                        // Attachment notices follow the same defaults-then-entries scheme as text
                        // messages. They are wrapped in their own try, so a failure is logged here
                        // and the timing report still runs.
                        try {
                            Hashtable extras = new Hashtable();
                            Hashtable msg = (Hashtable) envelope.get("msg");
                            String chatType = (String) msg.get("ctype");
                            boolean nc;
                            if (msg.containsKey("nc")) {
                                nc = Boolean.parseBoolean((String) msg.get("nc"));
                            } else {
                                nc = false;
                            }
                            String chatId = msg.containsKey("chid") ? (String) msg.get("chid") : null;
                            if (msg.containsKey("ismoderated")) {
                                extras.put("ismoderated", msg.get("ismoderated"));
                            }
                            String sender;
                            if (msg.containsKey("sender")) {
                                sender = (String) msg.get("sender");
                            } else {
                                sender = null;
                            }
                            String displayName;
                            if (msg.containsKey("dname")) {
                                displayName = (String) msg.get("dname");
                            } else {
                                displayName = null;
                            }
                            String customGroup = msg.containsKey("customgroup") ? (String) msg.get("customgroup") : null;
                            String message = msg.containsKey("m") ? (String) msg.get("m") : null;
                            String h;
                            if (msg.containsKey("h")) {
                                h = (String) msg.get("h");
                            } else {
                                h = null;
                            }
                            String ht;
                            if (msg.containsKey("ht")) {
                                ht = (String) msg.get("ht");
                            } else {
                                ht = null;
                            }
                            String history;
                            if (msg.containsKey("history")) {
                                history = (String) msg.get("history");
                            } else {
                                history = null;
                            }
                            String time = msg.containsKey("time") ? String.valueOf(msg.get("time")) : null;
                            if (msg.containsKey("mtype")) {
                                // As in the text branch, the payload's mtype decides between
                                // onTextMessage and onAttachment below.
                                mtype = Integer.valueOf(ChatCodec.stringify(msg.get("mtype"))).intValue();
                            }
                            String mod = msg.containsKey("mod") ? (String) msg.get("mod") : null;
                            if (msg.containsKey("reply_to")) {
                                extras.put("reply_to", msg.get("reply_to"));
                            }
                            if (msg.containsKey("lmsgaddinfo")) {
                                extras.put("lmsgaddinfo", msg.get("lmsgaddinfo"));
                            }
                            if (msg.containsKey("lmsgtime")) {
                                extras.put("lmsgtime", msg.get("lmsgtime"));
                            }
                            if (msg.containsKey("lmsguid")) {
                                extras.put("lmsguid", msg.get("lmsguid"));
                            }
                            if (h != null) {
                                extras.put("h", h);
                            }
                            if (ht != null) {
                                extras.put("ht", ht);
                            }
                            try {
                                if (msg.containsKey("includesenderinunread") && ((Boolean) msg.get("includesenderinunread")).booleanValue()) {
                                    extras.put("unread", Boolean.TRUE);
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                            if (msg.containsKey("title")) {
                                extras.put("title", (String) msg.get("title"));
                            }
                            String addInfo = msg.containsKey("addinfo") ? (String) msg.get("addinfo") : null;
                            if (chatType.equals("11")) {
                                try {
                                    if (msg.containsKey("threadchatid")) {
                                        chatId = (String) msg.get("threadchatid");
                                    }
                                    if (msg.containsKey("channelData")) {
                                        extras.put("channelData", msg.get("channelData"));
                                    }
                                    if (msg.containsKey("isfirstthreadmessage")) {
                                        extras.put("isfirstthreadmessage", msg.get("isfirstthreadmessage"));
                                    }
                                    if (msg.containsKey("post_in_parent")) {
                                        extras.put("post_in_parent", msg.get("post_in_parent"));
                                    }
                                    if (msg.containsKey("parentchatid")) {
                                        extras.put("parentchatid", (String) msg.get("parentchatid"));
                                    }
                                    if (msg.containsKey("parentmsguid")) {
                                        extras.put("parentmsguid", (String) msg.get("parentmsguid"));
                                    }
                                    if (msg.containsKey("parentmessagesenderid")) {
                                        extras.put("parentmessagesenderid", (String) msg.get("parentmessagesenderid"));
                                    }
                                    if (msg.containsKey("title")) {
                                        extras.put("threadtitle", (String) msg.get("title"));
                                    }
                                    if (msg.containsKey("pcount")) {
                                        extras.put("pcount", Integer.valueOf((String) msg.get("pcount")));
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                            }
                            if (msg.containsKey("temp_info")) {
                                extras.put("temp_info", msg.get("temp_info"));
                            }
                            if (msg.containsKey("schMsgInfo")) {
                                extras.put("schMsgInfo", msg.get("schMsgInfo"));
                            }
                            try {
                                Hashtable translations = new Hashtable();
                                if (msg.containsKey("language_detection_version")) {
                                    translations.put("language_detection_version", msg.get("language_detection_version"));
                                }
                                if (msg.containsKey("detected_language")) {
                                    translations.put("detected_language", msg.get("detected_language"));
                                }
                                if (msg.containsKey("translation")) {
                                    translations.put("translation", msg.get("translation"));
                                }
                                if (!translations.isEmpty()) {
                                    extras.put("translations", translations);
                                }
                            } catch (Exception e) {
                                Log.e("WMSLibrary", Log.getStackTraceString(e));
                            }
                            ArrayList messages = new ArrayList();
                            if (!msg.containsKey("msglist")) {
                                messages.add(msg);
                            } else {
                                messages = (ArrayList) msg.get("msglist");
                            }
                            for (Object next : messages) {
                                // As for text entries, variables and the shared extras table keep
                                // the values of earlier entries unless a later entry replaces
                                // them.
                                Hashtable item = (Hashtable) next;
                                if (item.containsKey("chid")) {
                                    chatId = (String) item.get("chid");
                                }
                                if (item.containsKey("ismoderated")) {
                                    extras.put("ismoderated", item.get("ismoderated"));
                                }
                                if (item.containsKey("sender")) {
                                    sender = (String) item.get("sender");
                                }
                                if (item.containsKey("dname")) {
                                    displayName = (String) item.get("dname");
                                }
                                if (item.containsKey("customgroup")) {
                                    customGroup = (String) item.get("customgroup");
                                }
                                Object meta = item.get("meta");
                                try {
                                    if (item.containsKey("includesenderinunread") && ((Boolean) item.get("includesenderinunread")).booleanValue()) {
                                        extras.put("unread", Boolean.TRUE);
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                                if (item.containsKey("m")) {
                                    message = (String) item.get("m");
                                }
                                if (item.containsKey("h")) {
                                    h = (String) item.get("h");
                                }
                                if (item.containsKey("ht")) {
                                    ht = (String) item.get("ht");
                                }
                                if (item.containsKey("history")) {
                                    history = (String) item.get("history");
                                }
                                if (item.containsKey("time")) {
                                    time = String.valueOf(item.get("time"));
                                }
                                if (item.containsKey("mod")) {
                                    mod = (String) item.get("mod");
                                }
                                if (item.containsKey("title")) {
                                    extras.put("title", (String) item.get("title"));
                                }
                                String msgId = (String) item.get("msgid");
                                String msgUid = (String) item.get("msguid");
                                if (item.containsKey("reply_to")) {
                                    extras.put("reply_to", item.get("reply_to"));
                                }
                                if (item.containsKey("lmsgaddinfo")) {
                                    extras.put("lmsgaddinfo", item.get("lmsgaddinfo"));
                                }
                                if (item.containsKey("lmsgtime")) {
                                    extras.put("lmsgtime", item.get("lmsgtime"));
                                }
                                if (item.containsKey("lmsguid")) {
                                    extras.put("lmsguid", item.get("lmsguid"));
                                }
                                if (item.containsKey("temp_info")) {
                                    extras.put("temp_info", item.get("temp_info"));
                                }
                                if (item.containsKey("schMsgInfo")) {
                                    extras.put("schMsgInfo", item.get("schMsgInfo"));
                                }
                                try {
                                    Hashtable translations = new Hashtable();
                                    if (item.containsKey("language_detection_version")) {
                                        translations.put("language_detection_version", item.get("language_detection_version"));
                                    }
                                    if (item.containsKey("detected_language")) {
                                        translations.put("detected_language", item.get("detected_language"));
                                    }
                                    if (item.containsKey("translation")) {
                                        translations.put("translation", item.get("translation"));
                                    }
                                    if (!translations.isEmpty()) {
                                        extras.put("translations", translations);
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                                if (item.containsKey("addinfo")) {
                                    addInfo = (String) item.get("addinfo");
                                }
                                if (chatType.equals("11")) {
                                    try {
                                        if (item.containsKey("threadchatid")) {
                                            chatId = (String) item.get("threadchatid");
                                        }
                                        if (item.containsKey("channelData")) {
                                            extras.put("channelData", item.get("channelData"));
                                        }
                                        if (item.containsKey("parentchatid")) {
                                            extras.put("parentchatid", (String) item.get("parentchatid"));
                                        }
                                        if (item.containsKey("parentmsguid")) {
                                            extras.put("parentmsguid", (String) item.get("parentmsguid"));
                                        }
                                        if (item.containsKey("parentmessagesenderid")) {
                                            extras.put("parentmessagesenderid", (String) item.get("parentmessagesenderid"));
                                        }
                                        if (item.containsKey("title")) {
                                            extras.put("threadtitle", (String) item.get("title"));
                                        }
                                        if (item.containsKey("pcount")) {
                                            extras.put("pcount", Integer.valueOf((String) item.get("pcount")));
                                        }
                                    } catch (Exception e) {
                                        Log.e("WMSLibrary", Log.getStackTraceString(e));
                                    }
                                }
                                if (h != null) {
                                    extras.put("h", h);
                                }
                                if (ht != null) {
                                    extras.put("ht", ht);
                                }
                                try {
                                    if (item.containsKey("includesenderinunread") && ((Boolean) item.get("includesenderinunread")).booleanValue()) {
                                        extras.put("unread", Boolean.TRUE);
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                                // Same revision rule as for text entries: version before revision,
                                // with -1 meaning none.
                                int revision = -1;
                                try {
                                    if (item.containsKey("version")) {
                                        revision = (Integer) item.get("version");
                                    } else if (item.containsKey("revision")) {
                                        revision = (Integer) item.get("revision");
                                    }
                                } catch (Exception e) {
                                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                                }
                                if (revision != -1) {
                                    extras.put("revision", revision);
                                }
                                if (customGroup != null) {
                                    extras.put("customgroup", customGroup);
                                }
                                Object content = item.get("msg");
                                // Each entry goes to every subscriber of its ctype; a code that is
                                // neither text nor attachment delivers nothing.
                                ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                                if (subscribers != null) {
                                    if (mtype == MessageType.WM_TXT_MSG.getCode()) {
                                        for (Object subscriber : subscribers) {
                                            ((MessageListener) subscriber).onTextMessage(chatId, sender, displayName, history, content, msgId, msgUid, time, nc, addInfo, meta, message, extras);
                                        }
                                    } else if (mtype == MessageType.WM_NFY_ATTACH.getCode()) {
                                        for (Object subscriber : subscribers) {
                                            ((MessageListener) subscriber).onAttachment(chatId, sender, displayName, content, msgId, msgUid, history, mod, nc, time, addInfo, meta, message, extras);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Log.e("WMSLibrary", Log.getStackTraceString(e));
                        }
                    } else if (mtype == MessageType.WM_NFY_USERSTATUS.getCode()) {
                        // status "1" calls onUserOnline and "0" calls onUserOffline, with a new
                        // MessageArgs for each subscriber; any other status is ignored. A missing
                        // status throws into the outer handler.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        String uname = (String) msg.get("uname");
                        String displayName = (String) msg.get("dname");
                        String statusCode = (String) msg.get("scode");
                        String statusMessage = (String) msg.get("smsg");
                        String status = (String) msg.get("status");
                        String chatType = (String) msg.get("ctype");
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                if (status.equals("1")) {
                                    ((MessageListener) subscriber).onUserOnline(chatId, uname, displayName, new MessageArgs(statusCode, statusMessage));
                                } else if (status.equals("0")) {
                                    ((MessageListener) subscriber).onUserOffline(chatId, uname, displayName, new MessageArgs(statusCode, statusMessage));
                                }
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_MEMBERADD.getCode()) {
                        // The operator id defaults to an empty string and takes uname, then zuid,
                        // so zuid wins when both exist; the name comes from nname. For chat type
                        // "11", a threadchatid replaces chid as the reported chat id.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        String time = (String) msg.get("time");
                        String participantCount = (String) msg.get("pcount");
                        Object operator = msg.get("opruser");
                        String operatorId = "";
                        String operatorName = "";
                        if (operator instanceof Hashtable) {
                            Hashtable operatorInfo = (Hashtable) operator;
                            if (operatorInfo.containsKey("uname")) {
                                operatorId = (String) operatorInfo.get("uname");
                            }
                            if (operatorInfo.containsKey("zuid")) {
                                operatorId = (String) operatorInfo.get("zuid");
                            }
                            if (operatorInfo.containsKey("nname")) {
                                operatorName = (String) operatorInfo.get("nname");
                            }
                        }
                        ArrayList users = (ArrayList) msg.get("users");
                        String chatType = (String) msg.get("ctype");
                        if (chatType.equals("11") && msg.containsKey("threadchatid")) {
                            chatId = (String) msg.get("threadchatid");
                        }
                        Hashtable extras = new Hashtable();
                        String subscriberCount;
                        if (msg.containsKey("subscribercount")) {
                            subscriberCount = (String) msg.get("subscribercount");
                        } else {
                            subscriberCount = null;
                        }
                        // subscribercount is passed on only when it contains non-blank text.
                        if (subscriberCount != null && !subscriberCount.trim().isEmpty()) {
                            extras.put("subscribercount", subscriberCount);
                        }
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onMembersAdded(chatId, operatorId, operatorName, users, participantCount, time, extras);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_MEMBERDELETE.getCode()) {
                        // Removals are read exactly like additions and reach onMembersRemoved.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        String time = (String) msg.get("time");
                        String participantCount = (String) msg.get("pcount");
                        Object operator = msg.get("opruser");
                        String operatorId = "";
                        String operatorName = "";
                        if (operator instanceof Hashtable) {
                            Hashtable operatorInfo = (Hashtable) operator;
                            if (operatorInfo.containsKey("uname")) {
                                operatorId = (String) operatorInfo.get("uname");
                            }
                            if (operatorInfo.containsKey("zuid")) {
                                operatorId = (String) operatorInfo.get("zuid");
                            }
                            if (operatorInfo.containsKey("nname")) {
                                operatorName = (String) operatorInfo.get("nname");
                            }
                        }
                        ArrayList users = (ArrayList) msg.get("users");
                        String chatType = (String) msg.get("ctype");
                        if (chatType.equals("11") && msg.containsKey("threadchatid")) {
                            chatId = (String) msg.get("threadchatid");
                        }
                        Hashtable extras = new Hashtable();
                        String subscriberCount;
                        if (msg.containsKey("subscribercount")) {
                            subscriberCount = (String) msg.get("subscribercount");
                        } else {
                            subscriberCount = null;
                        }
                        if (subscriberCount != null && !subscriberCount.trim().isEmpty()) {
                            extras.put("subscribercount", subscriberCount);
                        }
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onMembersRemoved(chatId, operatorId, operatorName, users, participantCount, time, extras);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_INVITE.getCode()) {
                        // Invites report chid, zuid and nname to every subscriber of the ctype;
                        // the removal branch below reads the same three fields.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        String userId = (String) msg.get("zuid");
                        String nickName = (String) msg.get("nname");
                        String chatType = (String) msg.get("ctype");
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onInvited(chatId, userId, nickName);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_REMOVE.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        String userId = (String) msg.get("zuid");
                        String nickName = (String) msg.get("nname");
                        String chatType = (String) msg.get("ctype");
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onRemoved(chatId, userId, nickName);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_INFOMSG.getCode()) {
                        // Info notices have two levels. The outer msg holds chid, ctype, time,
                        // msguid, addinfo, customgroup, pcount and the lmsg fields; its nested msg
                        // holds mode, title, access, opruser, oprcontext, botlist and userslist.
                        // opruser must be present, since its zuid and nname are read without a
                        // check.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String chatId = (String) msg.get("chid");
                        Hashtable info = (Hashtable) msg.get("msg");
                        String mode = (String) info.get("mode");
                        String title = (String) info.get("title");
                        String access = (String) info.get("access");
                        Hashtable operator = (Hashtable) info.get("opruser");
                        Hashtable operatorContext = (Hashtable) info.get("oprcontext");
                        Object lastMessageTime = msg.get("lmsgtime");
                        Hashtable extras = new Hashtable();
                        Object botList = info.get("botlist");
                        // botlist is passed on only when it is an ArrayList.
                        if (botList instanceof ArrayList) {
                            extras.put("botlist", botList);
                        }
                        if (operatorContext != null) {
                            extras.put("oprcontext", operatorContext);
                        }
                        if (lastMessageTime != null) {
                            extras.put("lmsgtime", lastMessageTime);
                        }
                        Object lastMessageUid = msg.get("lmsguid");
                        if (lastMessageUid != null) {
                            extras.put("lmsguid", lastMessageUid);
                        }
                        String participantCount = (String) msg.get("pcount");
                        // pcount goes into extras only when it has non-blank text.
                        if (participantCount != null && participantCount.trim().length() > 0) {
                            extras.put("pcount", participantCount);
                        }
                        String operatorId = (String) operator.get("zuid");
                        String operatorName = (String) operator.get("nname");
                        String chatType = (String) msg.get("ctype");
                        if (chatType.equals("11") && msg.containsKey("threadchatid")) {
                            chatId = (String) msg.get("threadchatid");
                        }
                        String msgUid = (String) msg.get("msguid");
                        String addInfo = (String) msg.get("addinfo");
                        String time = (String) msg.get("time");
                        Object users = info.get("userslist");
                        String customGroup = (String) msg.get("customgroup");
                        // users is the nested userslist when that is a non-empty Hashtable;
                        // otherwise it falls back to the nested table's own msg entry, or to null.
                        if (!(users instanceof Hashtable) || ((Hashtable) users).isEmpty()) {
                            users = info.containsKey("msg") ? info.get("msg") : null;
                        }
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onInfoMessage(chatId, mode, access, title, operatorId, operatorName, users, time, msgUid, addInfo, chatType, customGroup, extras);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_TYPING.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        // oc is split on ":" into at most four parts: chat id, chat type, user id
                        // and the rest, with any further colons kept in the fourth part. For
                        // example "c1:3:u9" gives chat c1, type 3 and user u9. Fewer than three
                        // parts throws into the outer handler.
                        String[] split = ((String) msg.get("oc")).split(":", 4);
                        String chatId = split[0];
                        String chatType = split[1];
                        String userId = split[2];
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onTyping(chatId, userId, msg);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_IDLE.getCode()) {
                        // Same oc layout as typing notices; onIdle gets only the chat and user id.
                        String[] split = ((String) ((Hashtable) envelope.get("msg")).get("oc")).split(":", 4);
                        String chatId = split[0];
                        String chatType = split[1];
                        String userId = split[2];
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onIdle(chatId, userId);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_TXTENTRD.getCode()) {
                        // Same oc layout again; onTextEntered gets the chat and user id.
                        String[] split = ((String) ((Hashtable) envelope.get("msg")).get("oc")).split(":", 4);
                        String chatId = split[0];
                        String chatType = split[1];
                        String userId = split[2];
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onTextEntered(chatId, userId);
                            }
                        }
                    } else if (mtype == MessageType.WM_NFY_TITLECHANGE.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        // The chat and user come from oc, and the new title from the nested msg
                        // table; the whole payload is passed along as well.
                        String[] split = ((String) msg.get("oc")).split(":", 4);
                        String chatId = split[0];
                        String chatType = split[1];
                        String userId = split[2];
                        String title = (String) ((Hashtable) msg.get("msg")).get("title");
                        String time = (String) msg.get("time");
                        ArrayList subscribers = (ArrayList) listenersByType.get(Integer.valueOf(chatType));
                        if (subscribers != null) {
                            for (Object subscriber : subscribers) {
                                ((MessageListener) subscriber).onTitleChange(chatId, userId, title, time, msg);
                            }
                        }
                    } else if (mtype == MessageType.WM_CONTACTS_MSG.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String status = (String) msg.get("status");
                        String userId = (String) msg.get("zuid");
                        String uname = (String) msg.get("uname");
                        String email = (String) msg.get("email");
                        String displayName = (String) msg.get("dname");
                        String st = (String) msg.get("st");
                        String statusCode = (String) msg.get("scode");
                        String statusMessage = (String) msg.get("smsg");
                    } else if (mtype == MessageType.WM_STATUS_CHANGE.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                    } else if (mtype == MessageType.WM_CUSTOM_MSG.getCode()) {
                        // Custom payloads go to the ChatListener as they arrive, with no decoding.
                        Object msg = envelope.get("msg");
                        if (ChatConnection.this.listener != null) {
                            ChatConnection.this.listener.onCustomMessage(msg);
                        }
                    } else if (mtype == MessageType.WM_CROSSPRD_MSG.getCode()) {
                        // The envelope's prd name is wrapped in a Product and passed with the raw
                        // msg.
                        String productName = (String) envelope.get("prd");
                        Object msg = envelope.get("msg");
                        if (ChatConnection.this.listener != null) {
                            ChatConnection.this.listener.onCrossProductMessage(new Product(productName), msg);
                        }
                    } else if (mtype == MessageType.ZOHO_MSG.getCode()) {
                        // Reads upper-case keys from the payload and the product name from the
                        // envelope's prd, then hands them all to onProductMessage.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String productName = (String) envelope.get("prd");
                        Object content = msg.get("MSG");
                        String url = (String) msg.get("URL");
                        String urlString = (String) msg.get("URLSTRING");
                        String category = (String) msg.get("CATEGORY");
                        String sender = (String) msg.get("SENDER");
                        Object attachments = msg.get("ATTACHMENTS");
                        String params = (String) msg.get("PARAMS");
                        String id = (String) msg.get("ID");
                        String displayName = (String) msg.get("DNAME");
                        String orgs = (String) msg.get("ORGS");
                        String groups = (String) msg.get("GROUPS");
                        if (ChatConnection.this.listener != null) {
                            ChatConnection.this.listener.onProductMessage(new Product(productName), content, url, urlString, category, sender, attachments, params, id, displayName, orgs, groups);
                        }
                    } else if (mtype == MessageType.WM_ACS_MSG.getCode()) {
                        // Passes the payload's type and data fields on unchanged.
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        String type = (String) msg.get("type");
                        Object data = msg.get("data");
                        if (ChatConnection.this.listener != null) {
                            ChatConnection.this.listener.onAcsMessage(type, data);
                        }
                    } else if (mtype == MessageType.WM_CONTACTS_UPDATE.getCode() || mtype == MessageType.WM_CONTACTS_DETAILS.getCode()) {
                        Hashtable msg = (Hashtable) envelope.get("msg");
                        if (envelope.containsKey("meta")) {
                            Hashtable meta = (Hashtable) envelope.get("meta");
                            if (meta.containsKey("count")) {
                                String.valueOf(meta.get("count"));
                            }
                        }
                    } else if (mtype != -1) {
                        if (mtype == -25) {
                            // The server points the client to another domain for the next connect
                            if (envelope.containsKey("domain")) {
                                // Used by the next connect and by every reconnectSocket call until
                                // another -25 replaces it. The session is cleared so the new host
                                // receives no sid or token, and redirectPending keeps the
                                // following close silent.
                                ChatConnection.this.domainOverride = (String) envelope.get("domain");
                                ChatConnection.this.redirectPending = true;
                                ChatConnection.this.clearSession();
                            }
                        } else if (mtype >= 250 && mtype <= 253) {
                            if (ChatConnection.this.listener != null) {
                                ChatConnection.this.listener.onExtensionMessage(envelope);
                            }
                        } else {
                            // -5 and -2 stop reconnection the same way cancelReconnectTimer does,
                            // and are then still forwarded below like any other code.
                            if (mtype == -5 || mtype == -2) {
                                ChatConnection.this.stopped = true;
                                if (ChatConnection.this.reconnectTimer != null) {
                                    ChatConnection.this.reconnectTimer.cancel();
                                    ChatConnection.this.reconnectTimer.purge();
                                }
                                ChatConnection.this.retryCount = 0;
                            }
                            // Any remaining code is forwarded as its mtype plus the raw msg.
                            Object msg = envelope.get("msg");
                            if (ChatConnection.this.listener != null) {
                                ChatConnection.this.listener.onMessage(mtypeValue, msg);
                            }
                        }
                    } else if (!ChatConnection.this.socket.isConnected()) {
                        try {
                            ChatConnection.this.socket.retryConnect(null, null);
                        } catch (ChatConfigException e) {
                            Log.e("WMSLibrary", Log.getStackTraceString(e));
                        }
                    }
                }

                if (ChatConnection.this.config != null) {
                    // Reports the dispatch time in milliseconds together with the final mtype,
                    // which the text and attachment branches may have replaced. For example, a
                    // handshake handled in 12 ms reports "0" and 12.
                    ChatConnection.this.config.onMessageTime("" + mtype, System.currentTimeMillis() - currentTimeMillis);
                }
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
            }
        }

        @Override
        public void onNetworkUp(Hashtable envelope) {
            try {
                Hashtable result = new Hashtable();
                try {
                    Object msgObject = envelope.get("msg");
                    Hashtable msg = null;
                    if (msgObject instanceof Hashtable) {
                        msg = (Hashtable) msgObject;
                    } else if (msgObject instanceof String) {
                        msg = (Hashtable) ChatCodec.parse((String) msgObject);
                    }
                    if (msg != null && msg.containsKey("t")) {
                        String t = (String) msg.get("t");
                        if (t != null) {
                            result.put("t", t);
                        }
                    }
                } catch (Exception e) {
                    Log.e("WMSLibrary", Log.getStackTraceString(e));
                }
                if (ChatConnection.this.connectStartTime != 0) {
                    if (ChatConnection.this.config != null) {
                        ChatConnection.this.config.log("onNetworkUp time --->" + (System.currentTimeMillis() - ChatConnection.this.connectStartTime));
                    }
                    ChatConnection.this.connectStartTime = 0L;
                }
                ChatConnection.this.state = ChatConnection.ConnectionState.CONNECTED;
                ChatConnection.this.reconnecting = false;
                if (ChatConnection.this.reconnectTimer != null) {
                    ChatConnection.this.reconnectTimer.cancel();
                    ChatConnection.this.reconnectTimer.purge();
                }
                ChatConnection.this.retryCount = 0;
                ChatConnection.this.config.onNetworkUp(result);
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
            }
        }

        @Override
        public void onClose() {
            ChatConnection.this.state = ChatConnection.ConnectionState.DISCONNECTED;
            // The socket is reset before the config hears of the close.
            ChatConnection.this.socket.reset();
            if (ChatConnection.this.config != null && !ChatConnection.this.redirectPending) {
                if (ChatConnection.this.stopped) {
                    ChatConnection.this.config.onDisconnect(true);
                } else {
                    ChatConnection.this.config.onDisconnect(false);
                    ChatConnection.this.state = ChatConnection.ConnectionState.RECONNECTED;
                }
            }
            // Cleared on every close, so a redirect mark applies to one close only.
            ChatConnection.this.redirectPending = false;
            try {
                // reconnecting prevents a second chain when the socket closes again while retries
                // run. A socket that already reports itself connected needs no retry.
                if (!ChatConnection.this.reconnecting && !ChatConnection.this.stopped && !ChatConnection.this.socket.isConnected()) {
                    ChatConnection.this.reconnecting = true;
                    scheduleReconnect();
                }
            } catch (Exception e) {
                Log.e("WMSLibrary", Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Performs one retry attempt on the timer thread. It restarts the timing mark and asks the
     * socket to reconnect with the override host (null when there is none), the session id and the
     * token. Failures are logged, and the calling task then queues the next attempt if the state
     * is still not CONNECTED.
     */
    private void reconnectSocket() {
        try {
            this.connectStartTime = System.currentTimeMillis();
            this.socket.setSecure(this.secureFlag);
            this.socket.reconnect(this.domainOverride, this.sessionId, this.authToken);
        } catch (Exception e) {
            Log.e("WMSLibrary", Log.getStackTraceString(e));
        }
    }
}
