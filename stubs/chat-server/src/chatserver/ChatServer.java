/* Stand-in for the live-chat server, which cannot be had here: one small JVM program that keeps real
   state (visitors, conversations, messages, departments) and answers from it. It serves the HTTP calls
   of the module's remote data sources and the chat socket endpoint /pconnect that ChatConnection speaks,
   on 127.0.0.1. Tests start it in-process with start(); main() starts it standalone. */
package chatserver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import org.java_websocket.WebSocket;

public final class ChatServer {
  public static final String HOST = "127.0.0.1";

  public final ServerState state = new ServerState();
  private final SocketEndpoint socketEndpoint;
  private final HttpEndpoint httpEndpoint;

  private ChatServer(int socketPort, int httpPort) throws IOException {
    socketEndpoint = new SocketEndpoint(new InetSocketAddress(HOST, socketPort), state);
    httpEndpoint = new HttpEndpoint(new InetSocketAddress(HOST, httpPort), state);
  }

  /** Starts both endpoints; a port of 0 takes a free one. */
  public static ChatServer start(int socketPort, int httpPort) throws IOException, InterruptedException {
    ChatServer server = new ChatServer(socketPort, httpPort);
    server.socketEndpoint.startAndWait();
    server.httpEndpoint.start();
    return server;
  }

  public static ChatServer start() throws IOException, InterruptedException {
    return start(0, 0);
  }

  public int socketPort() {
    return socketEndpoint.getPort();
  }

  public int httpPort() {
    return httpEndpoint.port();
  }

  /** Pushes a message of type mtype to the socket session sid. */
  public void push(String sid, int mtype, Object msg) {
    socketEndpoint.send(sid, SocketEndpoint.envelope(mtype, msg));
  }

  /** Sends the socket session sid a redirect to domain ("host[:port]", mtype -25), then closes it. */
  public void redirect(String sid, String domain) {
    Hashtable envelope = SocketEndpoint.envelope(-25, null);
    envelope.put("domain", domain);
    socketEndpoint.send(sid, envelope);
    close(sid);
  }

  /** Closes the connection of the socket session sid; the session stays, to be resumed. */
  public void close(String sid) {
    SocketSession session = state.socketSessions.get(sid);
    WebSocket connection = session == null ? null : session.connection;
    if (connection != null) connection.close();
  }

  public void stop() throws InterruptedException {
    httpEndpoint.stop();
    socketEndpoint.stop(1000);
  }

  /** Standalone: ports from the arguments (default 0, a free one); runs until killed. */
  public static void main(String[] args) throws Exception {
    ChatServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
    System.out.println("chat server: socket ws://" + HOST + ":" + server.socketPort() + "/pconnect, http http://" + HOST + ":" + server.httpPort());
    Thread.currentThread().join();
  }
}
