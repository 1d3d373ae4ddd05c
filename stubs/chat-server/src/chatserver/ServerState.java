/* Part of the chat server stand-in: the state that both endpoints read and write. */
package chatserver;

public final class ServerState {
}
