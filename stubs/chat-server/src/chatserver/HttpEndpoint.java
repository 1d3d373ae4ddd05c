/* Part of the chat server stand-in: the HTTP calls of the module's remote data sources. */
package chatserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;

final class HttpEndpoint {
  private final HttpServer server;
  private final ServerState state;

  HttpEndpoint(InetSocketAddress address, ServerState state) throws IOException {
    this.server = HttpServer.create(address, 0);
    this.state = state;
  }

  void start() {
    server.start();
  }

  int port() {
    return server.getAddress().getPort();
  }

  void stop() {
    server.stop(0);
  }
}
