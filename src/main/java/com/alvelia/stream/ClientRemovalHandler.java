package com.alvelia.stream;

final class ClientRemovalHandler implements ResultListener {

    private BinaryServer server;

    ClientRemovalHandler(BinaryServer server) {
        this.server = server;
    }

    @Override
    public final int onResult(Object id) {
        // Remove the client and notify the close listener.
        String _id = (String) id;
        // Runs from BinaryStreamClient.close, which may be called on a gRPC callback thread.
        server.clients.remove(_id);
        if (server.closeListener != null) {
            server.closeListener.onResult(_id);
        }
        return 0;
    }

}
