package com.alvelia.stream;

/**
 * Passed to the handshake listener.
 */
public final class ConnectEvent {

    /** Route back to the client that connected: kind 0 and its client id. */
    public Route route;
}
