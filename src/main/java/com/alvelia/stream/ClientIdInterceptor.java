package com.alvelia.stream;

import io.grpc.CallOptions;
import io.grpc.Channel;
import io.grpc.ClientCall;
import io.grpc.ClientInterceptor;
import io.grpc.MethodDescriptor;

/**
 * Wraps each call on the client's channel in a ClientIdCall, which adds the client_id header.
 */
final class ClientIdInterceptor implements ClientInterceptor {

    final BinaryStreamClient client;

    ClientIdInterceptor(BinaryStreamClient client) {
        this.client = client;
    }

    @Override
    public final <ReqT, RespT> ClientCall<ReqT, RespT> interceptCall(MethodDescriptor<ReqT, RespT> method,
            CallOptions callOptions, Channel next) {
        return new ClientIdCall(this, next.newCall(method, callOptions));
    }
}
