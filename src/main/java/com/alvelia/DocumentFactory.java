package com.alvelia;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alvelia.handler.CancelHandler;
import com.alvelia.handler.HandlerRegistry;
import com.alvelia.handler.MessageHandler;
import com.alvelia.handler.MessageType;
import com.alvelia.handler.PdfHandler;
import com.alvelia.command.CommandType;
import com.alvelia.command.TransferRecord;
import com.alvelia.stream.Frame;
import com.alvelia.stream.FrameServer;
import com.alvelia.stream.FrameServerApi;
import com.alvelia.stream.Route;

import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DocumentFactory extends MessageHandler {
    private FrameServerApi connection;
    /**
     * With two threads, at most two records are handled at once; any further frame, cancels
     * included, waits in the pool's queue until a worker is free.
     */
    private final ExecutorService workerPool = Executors.newFixedThreadPool(2);    // for async tasks
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private String serviceName = "DocumentProcessService";
    private int serverPid = 0;
    private int serverPort = 0;
    /**
     * Volatile so that the write made through ExitListener is seen by the polling loop in
     * waitForServerExit.
     */
    volatile boolean shutdownRequested = false;

    public DocumentFactory() {
        super();
    }

    @Override
    public final void onMessage(Object object, MessageType type) {
        switch (type) {
            case kModuleMessageCommunicateSend: {
                TransferRecord transferRecord = (TransferRecord) object;
                Frame frame = new Frame();
                frame.sessionId = transferRecord.sessionId;
                frame.status = transferRecord.status;
                frame.commandCode = transferRecord.commandCode;
                // dispatchPayload stores a byte array in payload right before it notifies the
                // children, so this cast holds.
                frame.body = (byte[]) transferRecord.payload;
                frame.bodyLength = transferRecord.length;
                Route route = new Route();
                route.kind = 1;
                frame.route = route;

                connection.sendFrame(frame);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns -1 when no handler is registered for the frame's command, or 0 once the record is
     * queued; MessageListener passes this value back to the connection.
     */
    protected final int dispatchMessage(Frame msg) {
        HandlerRegistry registry = HandlerRegistry.getInstance();
        MessageHandler handler = registry.getHandler(CommandType.fromCode(msg.commandCode));
        if (handler == null) { //没有对应的处理者
            return -1;
        }

        // Each frame gets its own record; one that a worker still holds for the same session stays
        // registered and untouched.
        TransferRecord task = new TransferRecord();
        task.status = msg.status;
        task.commandCode = msg.commandCode;
        task.sessionId = msg.sessionId;

        // The record is registered before the worker is queued, so a cancel naming this session
        // can find it while it is still waiting or running.
        registry.addTask(task);
        task.payload = msg.body;
        task.length = msg.bodyLength;
        workerPool.submit(new TaskDispatcher(this, handler, task));
        return 0;
    }

    /**
     * Blocks main until the server process is gone, is no longer alive, or a close has set
     * shutdownRequested, checking every 3 seconds. With serverPid 0 it returns at once, and main
     * goes straight to shutdown.
     */
    private void waitForServerExit() {
        if (serverPid == 0) return;
        try {
            while (!shutdownRequested) {
                Optional<ProcessHandle> process = ProcessHandle.of(serverPid);
                if (!process.isPresent()) {
                    return;
                }
                ProcessHandle processHandle = process.get();
                if (!processHandle.isAlive()) {
                    return;
                } else {
                    Thread.sleep(3000);
                }
            }

        } catch (Exception e) {
            // An interrupt during the sleep also lands here and ends the wait.
            e.printStackTrace();
        }
    }

    public static void main(String[] args) throws Exception {
        DocumentFactory factory = new DocumentFactory();

        //注册业务命令
        HandlerRegistry registry = HandlerRegistry.getInstance();
        // One PdfHandler serves all three PDF commands, and the factory is its child so that its
        // replies reach onMessage.
        PdfHandler pdfHandler = new PdfHandler();
        registry.registerHandler(CommandType.kCommandTypeMergePdf, pdfHandler);
        registry.registerHandler(CommandType.kCommandTypeSplitPdf, pdfHandler);
        registry.registerHandler(CommandType.kCommandTypeEncryptPdf, pdfHandler);
        pdfHandler.addChild(factory);

        CancelHandler cancelHandler = new CancelHandler();
        registry.registerHandler(CommandType.kCommandTypeCancel, cancelHandler);
        cancelHandler.addChild(factory);

        // args[0] must be a JSON object holding the server's pid and port under the two keys read
        // below; a missing argument or key throws and ends main.
        String arg0 = args[0];
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(arg0, JsonObject.class);
        factory.serverPid = jsonObject.get("kServerStartParamPid").getAsInt();
        factory.serverPort = jsonObject.get("kServerStartParamPort").getAsInt();

        factory.connection = new FrameServer();
        factory.connection.setFrameListener(new MessageListener(factory));
        factory.connection.setCloseListener(new ExitListener(factory));
        // startClient returns the service name; a null or empty result counts as a failed start,
        // and main returns without waiting.
        factory.serviceName = factory.connection.startClient(factory.serviceName, factory.serverPort, "127.0.0.1");
        if (factory.serviceName == null || factory.serviceName.isEmpty()) {
            return;
        }

        System.out.println("startClient successful.");
        factory.waitForServerExit();

        // 服务关闭
        factory.connection.close();
        // shutdownNow interrupts running workers and drops queued records.
        factory.workerPool.shutdownNow();
        factory.scheduler.shutdownNow();
        System.out.println("Application stopped gracefully.");
    }
}
