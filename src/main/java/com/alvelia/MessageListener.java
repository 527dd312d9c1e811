/*
 * Passes each frame from the connection to the factory's dispatchMessage and returns its -1 or 0
 * result unchanged.
 */
package com.alvelia;

import com.alvelia.stream.Frame;
import com.alvelia.stream.ResultListener;

final class MessageListener implements ResultListener {
    private DocumentFactory factory;

    MessageListener(DocumentFactory factory) {
        this.factory = factory;
    }

    @Override
    public final int onResult(Object object) {
        return this.factory.dispatchMessage((Frame) object);
    }
}
