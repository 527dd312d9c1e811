/*
 * Passes payloads from the service's payload handler into FrameServer.onMessage as kind 1, which
 * parsed frames record in their route.
 */
package com.alvelia.stream;

final class BroadcastForwarder implements PayloadHandler<String, byte[]> {

    private FrameServer server;

    BroadcastForwarder(FrameServer server) {
        this.server = server;
    }

    @Override
    public final void handle(String clientId, byte[] content) {
        server.onMessage(1, clientId, content);
    }
}
