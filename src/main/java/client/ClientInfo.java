package client;

/**
 * Describes the connecting client; handed through to the socket client.
 */
public class ClientInfo {
}
