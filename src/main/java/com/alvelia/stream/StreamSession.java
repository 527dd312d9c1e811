package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import io.grpc.stub.StreamObserver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server-side session object for a client stream.
 */
public final class StreamSession {

    /** The stream's response observer; writes to it hold the session's lock. */
    final StreamObserver<BinaryMessage> observer;
    /** True until the client completes or fails the stream. */
    final AtomicBoolean open;

    /**
     * Built once for each stream accepted by BinaryStreamService.
     */
    StreamSession(StreamObserver<BinaryMessage> observer) {
        this.observer = observer;
        open = new AtomicBoolean(true);
    }
}
