package com.alvelia.stream;

import io.grpc.Contexts;
import io.grpc.Metadata;
import io.grpc.ServerCall;
import io.grpc.ServerCallHandler;
import io.grpc.ServerInterceptor;

/**
 * Context keys for the client id and metadata of incoming gRPC requests; as a server interceptor
 * it binds them from each call's headers.
 */
public final class ClientContext implements ServerInterceptor {

    private static io.grpc.Context.Key<String> CLIENT_ID_KEY = io.grpc.Context
            .key("client_id");
    private static io.grpc.Context.Key<Metadata> METADATA_KEY = io.grpc.Context
            .key("metadata");

    /**
     * Retrieves the per-request client id.
     */
    public static String currentClientId() {
        // Reads the value bound to the current gRPC Context; null when none is bound, which
        // streamBinaryData rejects as unauthenticated.
        return CLIENT_ID_KEY.get();
    }

    /**
     * Retrieves the per-request metadata.
     */
    public static Metadata currentMetadata() {
        return METADATA_KEY.get();
    }

    /**
     * Binds the client_id header (null when absent) and the whole metadata for the call.
     */
    @Override
    public final <ReqT, RespT> ServerCall.Listener<ReqT> interceptCall(ServerCall<ReqT, RespT> call,
            Metadata headers, ServerCallHandler<ReqT, RespT> next) {
        String id = headers.get(Metadata.Key.of("client_id", Metadata.ASCII_STRING_MARSHALLER));
        io.grpc.Context context = io.grpc.Context.current().withValues(CLIENT_ID_KEY, id, METADATA_KEY, headers);
        return Contexts.interceptCall(context, call, headers, next);
    }
}
