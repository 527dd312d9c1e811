/*
 * Wraps each outgoing call of a BinaryStreamClient so its headers carry client_id. The server's
 * ClientContext reads that header, and streamBinaryData rejects a stream without it as
 * UNAUTHENTICATED.
 */
package com.alvelia.stream;

import io.grpc.ClientCall;
import io.grpc.ForwardingClientCall;
import io.grpc.Metadata;

final class ClientIdCall extends ForwardingClientCall.SimpleForwardingClientCall {

    private ClientIdInterceptor interceptor;

    ClientIdCall(ClientIdInterceptor interceptor, ClientCall call) {
        super(call);
        this.interceptor = interceptor;
    }

    /**
     * Ensures every outgoing call includes the metadata expected by the server.
     */
    @Override
    public final void start(Listener listener, Metadata metadata) {
        Metadata.Key<String> key = Metadata.Key.of("client_id", Metadata.ASCII_STRING_MARSHALLER);
        // The id is read when the call starts, so setClientId must run before connect.
        metadata.put(key, interceptor.client.clientId);
        super.start(listener, metadata);
    }
}
