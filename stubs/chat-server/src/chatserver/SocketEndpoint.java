/* Part of the chat server stand-in: the chat socket endpoint /pconnect. */
package chatserver;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

final class SocketEndpoint extends WebSocketServer {
  private final ServerState state;
  private final CountDownLatch started = new CountDownLatch(1);

  SocketEndpoint(InetSocketAddress address, ServerState state) {
    super(address);
    this.state = state;
    setReuseAddr(true);
  }

  void startAndWait() throws InterruptedException {
    start();
    started.await();
  }

  @Override
  public void onStart() {
    started.countDown();
  }

  @Override
  public void onOpen(WebSocket connection, ClientHandshake handshake) {}

  @Override
  public void onMessage(WebSocket connection, String message) {}

  @Override
  public void onClose(WebSocket connection, int code, String reason, boolean remote) {}

  @Override
  public void onError(WebSocket connection, Exception error) {}
}
