package com.alvelia.stream;

/**
 * How upper layers tell the server which clients should receive a payload.
 */
public final class Route {

    /** Dispatch kind: 0 sends through the service queue, 1 through the outbound clients. */
    public int kind;
    /** Target client id . */
    public String clientId;
}
