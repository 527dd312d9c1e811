package com.alvelia.stream;

/**
 * Passed to the handshake listener; it declares no fields.
 */
public final class ConnectEvent {
}
