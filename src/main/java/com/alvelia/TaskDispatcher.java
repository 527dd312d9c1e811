/*
 * A pool job that runs one record through its handler and then unregisters it; the registry's
 * two-argument remove keeps a newer record for the same session.
 */
package com.alvelia;

import com.alvelia.handler.HandlerRegistry;
import com.alvelia.handler.MessageHandler;
import com.alvelia.command.TransferRecord;

final class TaskDispatcher implements Runnable {
    private MessageHandler handler;
    private TransferRecord task;

    TaskDispatcher(DocumentFactory factory, MessageHandler handler, TransferRecord task) {
        this.handler = handler;
        this.task = task;
    }

    @Override
    public final void run() {
        this.handler.handle(this.task);
        // Handled, so the registry lets the record go.
        HandlerRegistry.getInstance().removeTask(this.task);
    }
}
