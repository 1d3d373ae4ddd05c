/* Part of the chat server stand-in: one chat socket session. It outlives its connection, so a client
   that comes back with its sid and xa resumes it. */
package chatserver;

import java.util.UUID;
import org.java_websocket.WebSocket;

public final class SocketSession {
  public final String sid = UUID.randomUUID().toString();
  public final String xa = UUID.randomUUID().toString();
  public final String uname;
  /** The open connection; null between a close and a resume. */
  volatile WebSocket connection;

  SocketSession(String uname) {
    this.uname = uname;
  }
}
