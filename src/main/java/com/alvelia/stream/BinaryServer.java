package com.alvelia.stream;

import io.grpc.InsecureServerCredentials;
import io.grpc.Server;
import io.grpc.ServerInterceptors;
import io.grpc.okhttp.OkHttpServerBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Subclasses supply onMessage; in FrameServer, outbound-client payloads arrive with kind 0 and
 * service payloads with kind 1.
 */
public abstract class BinaryServer implements ServerApi, AutoCloseable {

    /** The gRPC service implementation. */
    protected BinaryStreamService service;
    /** Keeps track of active client streams */
    protected ConcurrentHashMap<String, BinaryStreamClient> clients = new ConcurrentHashMap<>();
    // Optional listener notified when a new client connects.
    private ResultListener handshakeListener;
    /** Notified when a client disconnects or shuts down. */
    protected ResultListener closeListener;
    // gRPC server instance, shut down on close.
    private Server grpcServer;

    public BinaryServer() {
        service = new BinaryStreamService();
        // Connect events from the service are routed to onClientConnected.
        service.setConnectListener(new ConnectNotifier(this));
    }

    protected final void onClientConnected(String clientId) {
        // Without a handshake listener, connect events are dropped.
        if (handshakeListener == null) {
            return;
        }
        Route r = new Route();
        r.kind = 0;
        r.clientId = clientId;
        ConnectEvent event = new ConnectEvent();
        event.route = r;
        handshakeListener.onResult(event);
    }

    /**
     * Registers the listener that gets a ConnectEvent when a client opens a stream.
     */
    public final void setHandshakeListener(ResultListener listener) {
        this.handshakeListener = listener;
    }

    /**
     * Registers a listener for close events triggered by clients or the server.
     */
    @Override
    public final void setCloseListener(ResultListener listener) {
        this.closeListener = listener;
    }

    /**
     * Starts an outbound gRPC client and registers it under the client id; returns
     * the id, or an empty string on failure.
     */
    @Override
    public final String startClient(String clientId, int port, String host) {
        // A new client is made on every call; once it connects, an existing client under the same id
        // is closed and replaced.
        var c = new BinaryStreamClient();

        c.setClientId(clientId);
        // Messages from this client reach onMessage with kind 0.
        c.setPayloadHandler(new DirectForwarder(this));
        // When the client closes, ClientRemovalHandler removes it and forwards the id to
        // closeListener.
        c.setCloseListener(new ClientRemovalHandler(this));
        boolean ok = c.connect(host, port);
        if (ok) {
            // Registered only after connect succeeded, so a client that failed to connect never
            // enters the map. The old client is closed first, as its close removes its id.
            BinaryStreamClient old = clients.get(clientId);
            if (old != null) {
                old.close();
            }
            clients.put(clientId, c);
            return clientId;
        } else {
            return "";
        }
    }

    /**
     * Serves the gRPC service on the loopback port, 0 taking a free one, and returns the bound
     * port; ClientContext binds each call's client_id for the service.
     */
    public final int startServer(int port) throws IOException {
        Server server = OkHttpServerBuilder
                .forPort(new InetSocketAddress(InetAddress.getLoopbackAddress(), port),
                        InsecureServerCredentials.create())
                .addService(ServerInterceptors.intercept(service, new ClientContext()))
                .build()
                .start();
        synchronized (this) {
            grpcServer = server;
        }
        return server.getPort();
    }

    /**
     * Sub-class hook invoked whenever binary payloads arrive from a remote client.
     */
    protected void onMessage(int kind, String clientId, byte[] content) {
    }


    /**
     * Shuts down the gRPC server and all outbound clients in a synchronized manner.
     */
    @Override
    public void close() { 
        // Only the server handle is guarded by the lock; clients are closed outside it.
        synchronized (this) {
            if (grpcServer != null) {
                grpcServer.shutdown();
                grpcServer = null;
            }
        }
        for (var e : clients.entrySet()) {
            // Each close triggers ClientRemovalHandler, which removes entries while this loop
            // iterates; ConcurrentHashMap iterators tolerate that.
            if (e.getValue().isRunning()) {
                e.getValue().close();
            }
        }
        // Also drops entries for clients that had already stopped.
        clients.clear();
    }

    /**
     * Returns true only for kind 0; kind 1 sends but returns false, and any other kind does
     * nothing.
     */
    public final boolean dispatch(Route route, byte[] content) {
        if (route == null) {
            return false;
        }
        switch (route.kind) {
            case 0: // through the service queue
                if (route.clientId != null) {
                    service.enqueueForClient(route.clientId, content);
                } else {
                    service.enqueueDirect(content);
                }
                return true;
            case 1: // through the outbound clients
                if (route.clientId != null) {
                    BinaryStreamClient target = clients.get(route.clientId);
                    if (target != null) {
                        // An id with no registered client is ignored.
                        target.send(content);
                    }
                } else {
                    // A null id sends the content to every registered client.
                    for (var e : clients.entrySet()) {
                        e.getValue().send(content);
                    }
                }
        }
        return false;

    }


}
