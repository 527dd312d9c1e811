/*
 * Sets the factory's shutdownRequested flag when the connection reports a close, so
 * waitForServerExit stops polling and main shuts down.
 */
package com.alvelia;

import com.alvelia.stream.ResultListener;

/**
 * 设置退出标志，使客户端结束等待并退出
 */
final class ExitListener implements ResultListener {
    private DocumentFactory factory;

    ExitListener(DocumentFactory factory) {
        this.factory = factory;
    }


    @Override
    public final int onResult(Object object) {
        factory.shutdownRequested = true;
        return 0;
    }
}
