package com.alvelia.stream;

import io.grpc.Metadata;

/**
 * Context keys for the client id and metadata of incoming gRPC requests.
 */
public final class ClientContext {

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
}
