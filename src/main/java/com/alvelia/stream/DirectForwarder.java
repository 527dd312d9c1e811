package com.alvelia.stream;

final class DirectForwarder implements PayloadHandler {
    private BinaryServer server;

    DirectForwarder(BinaryServer server) {
        this.server = server;
    }

    @Override
    public final void handle(Object clientId, Object content) {
        String sender = (String) clientId;
        byte[] payload = (byte[])content;

        // Kind 0 marks payloads that came from an outbound client.
        server.onMessage(0, sender, payload);
    }
}
