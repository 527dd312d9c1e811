/*
 * Outbound clients, a close listener and shutdown, as implemented by BinaryServer.
 */
package com.alvelia.stream;

public interface ServerApi {

    public String startClient(String clientId, int port, String host);

    public void setCloseListener(ResultListener parameters);

    public void close();
}
