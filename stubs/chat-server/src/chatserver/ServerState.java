/* Part of the chat server stand-in: the state that both endpoints read and write. */
package chatserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ServerState {
  /** Socket sessions by sid (SocketEndpoint). */
  public final Map<String, SocketSession> socketSessions = new ConcurrentHashMap<>();
  /** Chat id to the sids of the socket sessions that joined the chat. */
  public final Map<String, Set<String>> chatMembers = new ConcurrentHashMap<>();
}
