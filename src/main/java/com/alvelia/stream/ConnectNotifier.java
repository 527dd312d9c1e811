package com.alvelia.stream;

import java.util.function.Consumer;

final class ConnectNotifier implements Consumer {

    private BinaryServer server;

    ConnectNotifier(BinaryServer server) {
        this.server = server;
    }



    @Override
    public final void accept(Object id) {
        // Throws ClassCastException if the id is not a String.
        String _id = (String) id;
        server.onClientConnected(_id);
    }
}
