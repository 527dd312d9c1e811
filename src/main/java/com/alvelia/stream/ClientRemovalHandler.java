package com.alvelia.stream;

final class ClientRemovalHandler implements ResultListener<String> {

    private BinaryServer server;

    ClientRemovalHandler(BinaryServer server) {
        this.server = server;
    }

    @Override
    public final int onResult(String clientId) {
        // Remove the client and notify the close listener.
        // Runs from BinaryStreamClient.close, which may be called on a gRPC callback thread.
        server.clients.remove(clientId);
        if (server.closeListener != null) {
            server.closeListener.onResult(clientId);
        }
        return 0;
    }

}
