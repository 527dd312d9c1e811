package com.alvelia.stream;

final class BroadcastForwarder implements PayloadHandler {

    private FrameServer server;

    BroadcastForwarder(FrameServer server) {
        this.server = server;
    }

    @Override
    public final void handle(Object clientId, Object content) {
        String sender = (String) clientId;
        byte[] payload = (byte[])content;
        // Kind 1 marks payloads that came in through the gRPC service.
        server.onMessage(1, sender, payload);
    }
}
