package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import io.grpc.stub.StreamObserver;

/**
 * Server side of ResponseObserver: receives what one client sends on its stream.
 */
final class SessionObserver implements StreamObserver<BinaryMessage> {

    private BinaryStreamService service;
    private StreamSession session;

    SessionObserver(BinaryStreamService service, StreamSession session) {
        this.service = service;
        this.session = session;
    }

    /**
     * Hands the sender id and a copy of the payload to the service's payload handler.
     */
    @Override
    public final void onNext(BinaryMessage value) {
        if (service.payloadHandler != null) {
            service.payloadHandler.handle(value.getSenderId(), value.getPayload().toByteArray());
        }
    }

    /**
     * The stream failed or was cancelled: the session ends and nothing more is written to it.
     */
    @Override
    public final void onError(Throwable t) {
        session.open.set(false);
    }

    /**
     * The client completed its side: the session ends and the server completes its own.
     */
    @Override
    public final void onCompleted() {
        synchronized (session) {
            if (session.open.getAndSet(false)) {
                session.observer.onCompleted();
            }
        }
    }
}
