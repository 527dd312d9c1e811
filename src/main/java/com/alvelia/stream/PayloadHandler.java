/*
 * Callback for a sender id and a payload; the forwarders implement it.
 */
package com.alvelia.stream;

public interface PayloadHandler<T, K> {
    void handle(T senderId, K payload);
}
