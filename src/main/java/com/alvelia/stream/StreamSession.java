package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import io.grpc.stub.StreamObserver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Server-side session object for a client stream.
 */
public final class StreamSession {

    /**
     * Built once for each stream accepted by BinaryStreamService.
     */
    StreamSession(StreamObserver<BinaryMessage> observer) {
        new AtomicBoolean(true);
    }
}
