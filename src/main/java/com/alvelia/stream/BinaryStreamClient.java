package com.alvelia.stream;

import valranix.Bidirectional;
import valranix.BinaryStreamServiceGrpc;

import com.google.protobuf.ByteString;

import io.grpc.ManagedChannel;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/** Runtime state for a single client link. */
public final class BinaryStreamClient {


    /**
     * Assigned on each successful connect, and shut down by close.
     */
    private ManagedChannel channel;
    /**
     * Shared with HeartbeatTask and ResponseObserver; true from the start of a connect that
     * succeeds until the first close.
     */
    final AtomicBoolean running = new AtomicBoolean(false);
    StreamObserver<Bidirectional.BinaryMessage> requestObserver;
    final BlockingQueue<Bidirectional.BinaryMessage> outbox = new LinkedBlockingQueue<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final CountDownLatch shutdownLatch = new CountDownLatch(1);

    // Client identifier sent in the client_id metadata header and as the heartbeat sender id.
    String clientId = "";
    // Payload delegate invoked whenever the server pushes binary content back to this
    // class.
    PayloadHandler<String, byte[]> payloadHandler;
    private ResultListener<String> closeListener;
    final ByteString heartbeat = ByteString.copyFromUtf8("Heartbeat");


    /**
     * Assigns the client identifier sent with the gRPC metadata header.
     */
    public final void setClientId(String newId) {
        clientId = newId;
    }

    /**
     * Registers listener invoked when upstream pushes a binary payload.
     */
    public final void setPayloadHandler(PayloadHandler<String, byte[]> handler) {
        payloadHandler = handler;
    }

    /**
     * Registers listener notified when the client shuts down.
     */
    public final void setCloseListener(ResultListener<String> listener) {
        closeListener = listener;
    }

    /**
     * Opens the duplex stream and starts background heartbeat writer.
     */
    public final boolean connect(String host, int port) {
        // getAndSet makes connect one-shot: a second call while running returns false and opens no
        // second channel.
        if (running.getAndSet(true)) {
            return false;
        }
        try {
            // Inbound messages are capped at 5 * 1024 * 1024 = 5,242,880 bytes; the interceptor
            // adds the client_id header to every call on this channel.
            channel = OkHttpChannelBuilder
                    .forAddress(host, port)
                    .intercept(new ClientIdInterceptor(this))
                    .usePlaintext()
                    .maxInboundMessageSize(5 * 1024 * 1024)
                    .build();

            var stub = BinaryStreamServiceGrpc.newStub(channel);
            // Server replies arrive on ResponseObserver; the returned observer is the one
            // HeartbeatTask writes to.
            requestObserver = stub.streamBinaryData(new ResponseObserver(this));

            // Writer loop sends queued messages and a heartbeat when the queue stays empty; after
            // close the executor refuses it.
            executor.submit(new HeartbeatTask(this));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed connect leaves the client stopped, with any channel it built shut down.
            running.set(false);
            if (channel != null) {
                channel.shutdownNow();
            }
            return false;
        }
        return true;
    }

    /**
     * Queues a binary payload for sending, tagged with the sender id "client".
     */
    public final void send(byte[] content) {
        // Payloads sent before connect or after close are dropped silently.
        if (!running.get()) {
            return;
        }
        // The queue is unbounded, so offer does not block or reject; the bytes are copied at
        // queueing time.
        outbox.offer(Bidirectional.BinaryMessage.newBuilder()
                .setSenderId("client")
                .setPayload(ByteString.copyFrom(content))
                .build());
    }

    /**
     * Completes the stream, shuts down the channel and executor, and notifies the close
     * listener.
     */
    public final void close() {
        // getAndSet(false) lets only the first caller run the shutdown, so an error-driven close
        // and an explicit close notify the listener once.
        if (!running.getAndSet(false)) {
            return;
        }
        if (requestObserver != null) {
            // Half-closes the stream before the channel is torn down.
            requestObserver.onCompleted();
        }
        channel.shutdownNow();
        shutdownLatch.countDown();
        // shutdownNow interrupts the writer thread, which may be blocked in its 20-second poll;
        // with running already false its loop then exits.
        executor.shutdownNow();
        if (closeListener != null) {
            // The listener receives the client id, which BinaryServer uses to drop this client
            // from its map.
            closeListener.onResult(clientId);
        }
    }

    /**
     * Indicates whether the client is running.
     */
    public final boolean isRunning() {
        return running.get();
    }
}
