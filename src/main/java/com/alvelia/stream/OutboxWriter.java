package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import java.util.concurrent.TimeUnit;

/**
 * Server side of HeartbeatTask: writes the service's queued messages to one session's stream.
 */
final class OutboxWriter implements Runnable {

    private BinaryStreamService service;
    private StreamSession session;

    OutboxWriter(BinaryStreamService service, StreamSession session) {
        this.service = service;
        this.session = session;
    }

    /**
     * Takes queued messages in order until the session ends; the poll is bounded so that the end
     * is seen while the queue stays empty.
     */
    @Override
    public final void run() {
        while (service.running && session.open.get()) {
            try {
                BinaryMessage msg = service.outbox.poll(1, TimeUnit.SECONDS);
                if (msg == null) {
                    continue;
                }
                synchronized (session) {
                    if (session.open.get()) {
                        session.observer.onNext(msg);
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
