package com.alvelia;

import com.alvelia.stream.Frame;
import com.alvelia.stream.ResultListener;

final class MessageListener implements ResultListener {
    private DocumentFactory handler;

    MessageListener(DocumentFactory factory) {
        this.handler = factory;
    }

    @Override
    public final int onResult(Object object) {
        return this.handler.dispatchMessage((Frame) object);
    }
}
