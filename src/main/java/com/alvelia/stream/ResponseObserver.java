package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import io.grpc.stub.StreamObserver;

final class ResponseObserver implements StreamObserver<BinaryMessage> {

    private BinaryStreamClient client;

    ResponseObserver(BinaryStreamClient client) {
        this.client = client;
    }

    /**
     * Logs transport/runtime failures and triggers a local shutdown.
     */
    @Override
    public final void onError(Throwable t) {
        t.printStackTrace();
        System.err.println("Connection error: " + t.getMessage());
        // close runs only once, so an error after a local close does nothing further.
        client.close();
    }

    /**
     * Called when the server completes; translates to a client-side close.
     */
    @Override
    public final void onCompleted() {
        System.err.println("Server closed connection");
        // A server-side completion shuts this client down the same way as an error.
        client.close();
    }

    /**
     * Dispatches each incoming message to the registered payload handler.
     */
    @Override
    public final void onNext(BinaryMessage value) {
        // Without a handler, incoming messages are discarded.
        if (client.payloadHandler != null) {
            // The handler gets its own array copied from the message payload.
            byte[] payload = value.getPayload().toByteArray();
            client.payloadHandler.handle(value.getSenderId(), payload);
        }
    }
}
