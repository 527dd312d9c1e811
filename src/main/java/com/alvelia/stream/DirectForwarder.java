/*
 * Passes payloads that reach an outbound client into the server's onMessage as kind 0.
 */
package com.alvelia.stream;

final class DirectForwarder implements PayloadHandler<String, byte[]> {
    private BinaryServer server;

    DirectForwarder(BinaryServer server) {
        this.server = server;
    }

    @Override
    public final void handle(String clientId, byte[] content) {
        server.onMessage(0, clientId, content);
    }
}
