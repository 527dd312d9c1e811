/*
 * Writer loop for one BinaryStreamClient. It sends queued messages on the request stream, or a
 * heartbeat after 20 idle seconds, until running turns false.
 */
package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;

import java.util.concurrent.TimeUnit;

final class HeartbeatTask implements Runnable {

    private BinaryStreamClient client;

    HeartbeatTask(BinaryStreamClient client) {
        this.client = client;
    }

    /**
     * Continuously reads from the outbox and sends messages or heartbeats to the
     * server.
     */
    @Override
    public final void run() {
        while (client.running.get()) {
            try {
                BinaryMessage msg;
                msg = client.outbox.poll(20, TimeUnit.SECONDS);
                if (msg == null) {
                    // Nothing queued: send a heartbeat
                    msg = BinaryMessage.newBuilder()
                            .setSenderId(client.clientId)
                            .setPayload(client.heartbeat)
                            .build();
                }
                // connect sets requestObserver before it submits this task, so it is non-null
                // here.
                client.requestObserver.onNext(msg);
            } catch (InterruptedException e) {
                // close clears running before executor.shutdownNow interrupts this thread, so the
                // loop check then ends the task.
                Thread.currentThread().interrupt();
            }
        }
    }
}
