/*
 * Adapts the service's connect callback to BinaryServer.onClientConnected, which turns each
 * accepted client id into a ConnectEvent.
 */
package com.alvelia.stream;

import java.util.function.Consumer;

final class ConnectNotifier implements Consumer<String> {

    private BinaryServer server;

    ConnectNotifier(BinaryServer server) {
        this.server = server;
    }



    @Override
    public final void accept(String clientId) {
        server.onClientConnected(clientId);
    }
}
