package options;

/**
 * Options of a connect; handed through to the socket client.
 */
public class ConnectionOptions {
}
