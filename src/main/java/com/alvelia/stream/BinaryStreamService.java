package com.alvelia.stream;

import valranix.Bidirectional.BinaryMessage;
import valranix.BinaryStreamServiceGrpc;

import com.google.protobuf.ByteString;

import io.grpc.Status;
import io.grpc.stub.StreamObserver;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

/**
 * gRPC service that manages the duplex stream for clients.
 */
public final class BinaryStreamService extends BinaryStreamServiceGrpc.BinaryStreamServiceImplBase {

    /** Id of the client whose stream was opened last. */
    private String clientId;
    /** Session of the stream opened last. */
    private StreamSession session;

    /** Callback fired with the client id when a stream is opened. */
    private Consumer<String> connectListener;
    /** Outgoing message queue, written to the open stream by OutboxWriter. */
    final BlockingQueue<BinaryMessage> outbox = new LinkedBlockingQueue<>();
    /** Running flag, set on construction. */
    volatile boolean running = true;
    /** Delegate for inbound binary frames. */
    PayloadHandler<String, byte[]> payloadHandler;
    /** Runs an OutboxWriter for each accepted stream. */
    private final ExecutorService pool;

    public BinaryStreamService() {
        pool = Executors.newFixedThreadPool(4);
    }

    /**
     * Returns the stored client id.
     */
    public final String getClientId() {
        return clientId;
    }

    /**
     * Registers the callback invoked whenever a duplex stream is accepted.
     */
    public final void setConnectListener(Consumer<String> listener) {
        this.connectListener = listener;
    }

    /**
     * Installs the delegate that receives inbound binary payloads.
     */
    public final void setPayloadHandler(PayloadHandler<String, byte[]> handler) {
        this.payloadHandler = handler;
    }

    /**
     * Entry point invoked by the gRPC stack when a client initiates
     * streamBinaryData. It validates the presence of a client_id and notifies
     * the connect listener.
     */
    @Override
    public final StreamObserver<BinaryMessage> streamBinaryData(
            StreamObserver<BinaryMessage> responseObserver) {
        // The id is taken from the gRPC Context, not from the metadata directly; without it the
        // call is rejected before any listener runs.
        String clientId = ClientContext.currentClientId();
        if (clientId == null) {
            // The stream is failed with UNAUTHENTICATED and the description "Missing client_id".
            responseObserver.onError(Status.UNAUTHENTICATED
                    .withDescription("Missing client_id")
                    .asRuntimeException());
            return null;
        }
        // Assigned first, so that getClientId gives the listener this stream's id.
        this.clientId = clientId;
        // Fire back-channel notifications so upper layers know which client connected.
        if (connectListener != null) {
            // The listener runs on the call thread before the session is built, so a slow listener
            // delays stream setup.
            connectListener.accept(clientId);
        }
        session = new StreamSession(responseObserver);
        StreamSession current = session;
        // Queued messages, those queued before this stream included, go out on this stream.
        pool.submit(new OutboxWriter(this, current));
        return new SessionObserver(this, current);
    }

    /**
     * Enqueues raw bytes as a "direct" message without a sender id.
     */
    public final void enqueueDirect(byte[] content) {
        // Leaves sender_id unset; only the data type and payload are filled.
        BinaryMessage msg = BinaryMessage.newBuilder()
                .setDataType("direct")
                .setPayload(ByteString.copyFrom(content))
                .build();
        // Unbounded queue: offer succeeds without blocking, and content was copied when the
        // message was built.
        outbox.offer(msg);
    }

    /**
     * Same as enqueueDirect, but tags the message with the target id as sender_id.
     */
    public final void enqueueForClient(String clientId, byte[] content) {
        BinaryMessage msg = BinaryMessage.newBuilder()
                .setSenderId(clientId)
                .setDataType("direct")
                .setPayload(ByteString.copyFrom(content))
                .build();
        outbox.offer(msg);
    }
}
