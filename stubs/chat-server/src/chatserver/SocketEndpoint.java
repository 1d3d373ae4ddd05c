/* Part of the chat server stand-in: the chat socket endpoint /pconnect. Each frame is JSON
   {"mtype": …, "msg": …} with the codes of messages.MessageType. A connection gets a new session,
   or resumes the one whose sid and xa its query brings, and is acknowledged with mtype 0. A client's
   WM_JOIN adds its session to the chat "chid" and goes to every member with the users and their
   count; any other message for a chat it joined ("chid", or "oc" = "chid:ctype:user") goes to the
   chat's other members, with the sender and the time. The text of a visitor's WM_TXT_MSG is kept, and
   so is the input card answer ("meta") it carries; the file of a WM_NFY_ATTACH ("msg": {"fileName",
   "content" in Base64}) is kept for download and goes on as {"fileName", "size", "url"}. */
package chatserver;

import common.ChatCodec;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import messages.MessageType;
import org.java_websocket.WebSocket;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class SocketEndpoint extends WebSocketServer {
  /** The stand-in serves one organisation. */
  static final String ORG_ID = "1";

  private final ServerState state;
  private final CountDownLatch started = new CountDownLatch(1);
  private final AtomicInteger users = new AtomicInteger();
  private final AtomicInteger connections = new AtomicInteger();

  SocketEndpoint(InetSocketAddress address, ServerState state) {
    super(address);
    this.state = state;
    setReuseAddr(true);
  }

  void startAndWait() throws InterruptedException {
    start();
    started.await();
  }

  static Hashtable envelope(int mtype, Object msg) {
    Hashtable envelope = new Hashtable();
    envelope.put("mtype", mtype);
    if (msg != null) envelope.put("msg", msg);
    return envelope;
  }

  /** Sends the envelope to the session's open connection, if it has one. */
  void send(String sid, Hashtable envelope) {
    SocketSession session = state.socketSessions.get(sid);
    WebSocket connection = session == null ? null : session.connection;
    if (connection != null && connection.isOpen()) connection.send(ChatCodec.stringify(envelope));
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket connection, ClientHandshake handshake) {
    URI uri = URI.create(handshake.getResourceDescriptor());
    if (!"/pconnect".equals(uri.getPath())) {
      connection.close(CloseFrame.POLICY_VALIDATION, "no endpoint " + uri.getPath());
      return;
    }
    Map<String, String> query = new HashMap<>();
    for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
      int equals = pair.indexOf('=');
      if (equals > 0) query.put(decode(pair.substring(0, equals)), decode(pair.substring(equals + 1)));
    }
    String sid = query.get("sid");
    SocketSession session = sid == null ? null : state.socketSessions.get(sid);
    if (session == null || !session.xa.equals(query.get("xa"))) {
      session = new SocketSession("u" + users.incrementAndGet());
      state.socketSessions.put(session.sid, session);
    }
    session.connection = connection;
    connection.setAttachment(session);
    Hashtable msg = new Hashtable();
    msg.put("uname", session.uname);
    msg.put("orgid", ORG_ID);
    msg.put("rsid", String.valueOf(connections.incrementAndGet()));
    msg.put("sid", session.sid);
    msg.put("xa", session.xa);
    msg.put("t", String.valueOf(System.currentTimeMillis()));
    send(session.sid, envelope(0, msg));
  }

  private static String decode(String text) {
    return URLDecoder.decode(text, StandardCharsets.UTF_8);
  }

  @Override
  public void onMessage(WebSocket connection, String text) {
    SocketSession session = connection.getAttachment();
    Hashtable frame = (Hashtable) ChatCodec.parse(text);
    int mtype = Integer.parseInt(ChatCodec.stringify(frame.get("mtype")));
    if (!(frame.get("msg") instanceof Hashtable)) return;
    Hashtable msg = new Hashtable((Hashtable) frame.get("msg"));
    String chatId = msg.containsKey("chid") ? (String) msg.get("chid")
        : msg.containsKey("oc") ? ((String) msg.get("oc")).split(":")[0] : null;
    if (chatId == null) return;
    Set<String> members = state.members(chatId);
    boolean join = mtype == MessageType.WM_JOIN.getCode();
    if (join) {
      members.add(session.sid);
      ArrayList names = new ArrayList();
      for (String member : members) names.add(state.socketSessions.get(member).uname);
      msg.put("users", names);
      msg.put("pcount", String.valueOf(members.size()));
    } else if (!members.contains(session.sid)) {
      return;
    }
    ServerState.Conversation conversation = state.conversations.get(chatId);
    if (mtype == MessageType.WM_TXT_MSG.getCode() && conversation != null && conversation.joinedSessions.contains(session.sid)) {
      conversation.addMessage((String) msg.get("msgid"), String.valueOf(msg.get("msg")));
      if (msg.containsKey("meta")) conversation.cardAnswers.add(String.valueOf(msg.get("meta")));
    }
    if (mtype == MessageType.WM_NFY_ATTACH.getCode()) {
      Hashtable file = (Hashtable) msg.get("msg");
      byte[] bytes = Base64.getDecoder().decode((String) file.remove("content"));
      file.put("url", state.keepFile(chatId, (String) msg.get("msgid"), (String) file.get("fileName"), bytes));
      file.put("size", bytes.length);
    }
    msg.put("sender", session.uname);
    msg.put("time", String.valueOf(System.currentTimeMillis()));
    for (String member : members) {
      if (join || !member.equals(session.sid)) send(member, envelope(mtype, msg));
    }
  }

  @Override
  public void onClose(WebSocket connection, int code, String reason, boolean remote) {
    SocketSession session = connection.getAttachment();
    if (session != null && session.connection == connection) session.connection = null;
  }

  @Override
  public void onError(WebSocket connection, Exception error) {
    System.err.println("chat server socket: " + error);
  }
}
