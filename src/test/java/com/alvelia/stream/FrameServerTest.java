/*
 * Tests FrameServer and BinaryStreamClient over loopback. Covers frames exchanged in both
 * directions between a serving and a connecting FrameServer, the connect and close lifecycle of
 * the client, how raw messages are decoded before any listener sees them, and the rejection of
 * calls without a client_id header. Each listener pushes into a bounded queue and returns 0 when
 * the offer succeeds and 1 when it does not.
 */
package com.alvelia.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.grpc.ManagedChannel;
import io.grpc.Status;
import io.grpc.okhttp.OkHttpChannelBuilder;
import io.grpc.stub.StreamObserver;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;
import valranix.Bidirectional.BinaryMessage;
import valranix.BinaryStreamServiceGrpc;

class FrameServerTest {

    static Frame frame(long sessionId, int commandCode, int status, String body, int routeKind) {
        Frame frame = new Frame();
        frame.sessionId = sessionId;
        frame.commandCode = commandCode;
        frame.status = (short) status;
        frame.body = body.getBytes();
        frame.bodyLength = frame.body.length;
        frame.route = new Route();
        frame.route.kind = routeKind;
        return frame;
    }

    /**
     * The route kind is passed in separately, so each test states the kind it expects on the
     * receiving side.
     */
    static void assertFrame(Frame expected, Frame actual, int routeKind) {
        assertNotNull(actual, "no frame arrived");
        assertEquals(expected.sessionId, actual.sessionId);
        assertEquals(expected.commandCode, actual.commandCode);
        assertEquals(expected.status, actual.status);
        assertArrayEquals(expected.body, actual.body);
        assertEquals(routeKind, actual.route.kind);
    }

    @Test
    void servingAndConnectingSidesExchangeFramesBothWays() throws Exception {
        BlockingQueue<Frame> atServer = new ArrayBlockingQueue<>(10);
        BlockingQueue<Frame> atClient = new ArrayBlockingQueue<>(10);
        FrameServer server = new FrameServer();
        FrameServer client = new FrameServer();
        try {
            BlockingQueue<ConnectEvent> connects = new ArrayBlockingQueue<>(10);
            // The handshake listener receives a ConnectEvent when a client connects.
            server.setHandshakeListener(e -> connects.offer((ConnectEvent) e) ? 0 : 1);
            server.setFrameListener(f -> atServer.offer((Frame) f) ? 0 : 1);
            client.setFrameListener(f -> atClient.offer((Frame) f) ? 0 : 1);
            int port = server.startServer(0);

            // Sent before any client has connected. The session id needs more than 32 bits, the
            // command code uses all four bytes and the status is negative, and all three must
            // arrive unchanged.
            Frame early = frame(1L << 40, 0x11223344, -1, "queued before connect", 0);
            assertTrue(server.sendFrame(early));
            // startClient returns the client id. The early frame then reaches the client, so the
            // server kept it until the client connected.
            assertEquals("tester", client.startClient("tester", port, "127.0.0.1"));
            assertFrame(early, atClient.poll(10, TimeUnit.SECONDS), 0);
            ConnectEvent connect = connects.poll(10, TimeUnit.SECONDS);
            // The connect event carries the client id given to startClient, with route kind 0.
            assertEquals("tester", connect.route.clientId);
            assertEquals(0, connect.route.kind);

            // A frame sent from the client side arrives at the server with route kind 1.
            Frame up = frame(7, 100, 5, "1\0{}\0", 1);
            client.sendFrame(up);
            assertFrame(up, atServer.poll(10, TimeUnit.SECONDS), 1);

            Frame down = frame(8, 2, 1, "reply", 0);
            server.sendFrame(down);
            assertFrame(down, atClient.poll(10, TimeUnit.SECONDS), 0);
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    void clientWhoseConnectFailsOrThatWasClosedStaysStopped() throws Exception {
        FrameServer server = new FrameServer();
        BinaryStreamClient client = new BinaryStreamClient();
        BinaryStreamClient closed = new BinaryStreamClient();
        try {
            int port = server.startServer(0);
            // A failed connect returns false and leaves the client stopped. The same instance can
            // still connect afterwards.
            assertFalse(client.connect("no such host", port));
            assertFalse(client.isRunning());
            assertTrue(client.connect("127.0.0.1", port));

            assertTrue(closed.connect("127.0.0.1", port));
            // After close, connect returns false and the client stays stopped.
            closed.close();
            assertFalse(closed.connect("127.0.0.1", port));
            assertFalse(closed.isRunning());
        } finally {
            client.close();
            server.close();
        }
    }

    @Test
    void shortFramesAndBodiesPastTheEndReachNoListener() {
        BlockingQueue<Object> frames = new ArrayBlockingQueue<>(10);
        FrameServer server = new FrameServer();
        server.setFrameListener(f -> frames.offer(f) ? 0 : 1);
        // Thirty-five bytes reach no listener.
        server.onMessage(1, "client", new byte[35]);
        byte[] header = new byte[36];
        header[28] = 1;
        // With byte 28 set, the 36-byte header is dropped. With it cleared, the same 36 bytes are
        // delivered as one frame.
        server.onMessage(1, "client", header);
        assertTrue(frames.isEmpty());
        header[28] = 0;
        server.onMessage(1, "client", header);
        assertEquals(1, frames.size());
    }

    @Test
    void callWithoutClientIdIsUnauthenticated() throws Exception {
        BlockingQueue<Object> frames = new ArrayBlockingQueue<>(10);
        BlockingQueue<Throwable> errors = new ArrayBlockingQueue<>(1);
        FrameServer server = new FrameServer();
        server.setFrameListener(f -> frames.offer(f) ? 0 : 1);
        // A bare channel without ClientIdInterceptor, so no client_id header is sent.
        ManagedChannel channel = OkHttpChannelBuilder.forAddress("127.0.0.1", server.startServer(0))
                .usePlaintext().build();
        try {
            StreamObserver<BinaryMessage> requests = BinaryStreamServiceGrpc.newStub(channel)
                    .streamBinaryData(new StreamObserver<BinaryMessage>() {
                        public void onNext(BinaryMessage value) {
                        }

                        public void onError(Throwable t) {
                            errors.offer(t);
                        }

                        public void onCompleted() {
                        }
                    });
            // The first message makes the server answer UNAUTHENTICATED with the text "Missing
            // client_id", and no frame reaches the listener.
            requests.onNext(BinaryMessage.newBuilder().build());
            Throwable error = errors.poll(10, TimeUnit.SECONDS);
            assertEquals(Status.Code.UNAUTHENTICATED, Status.fromThrowable(error).getCode());
            assertEquals("Missing client_id", Status.fromThrowable(error).getDescription());
            assertTrue(frames.isEmpty());
        } finally {
            channel.shutdownNow();
            server.close();
        }
    }
}
