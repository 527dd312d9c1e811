/*
 * Tests the worker end to end. A FrameServer in this JVM plays the host, and DocumentFactory.main
 * runs as a separate Java process that connects to its port, takes command frames and sends
 * replies back. The frame listener sorts every reply into a queue for its session. run sends one
 * command and drains that queue up to a Finish or Fail reply. PDFs are built in a temporary
 * directory with pages of distinct sizes, so page order can be checked after merge and split. Some
 * tests instead drive handlers in-process through the HandlerRegistry singleton, and every test
 * uses its own session ids so that shared queues and records never mix.
 */
package com.alvelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvelia.command.CommandType;
import com.alvelia.command.TaskStatus;
import com.alvelia.command.TransferRecord;
import com.alvelia.handler.CancelHandler;
import com.alvelia.handler.HandlerRegistry;
import com.alvelia.handler.MessageHandler;
import com.alvelia.handler.MessageType;
import com.alvelia.handler.PdfHandler;
import com.alvelia.stream.Frame;
import com.alvelia.stream.FrameServer;
import com.alvelia.stream.Route;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Plays the host: serves the stream with FrameServer and runs DocumentFactory.main as a child
 * process, as the host application does.
 */
class DocumentFactoryTest {
    /**
     * Each size is distinct, so a page's media box width and height show which source page it came
     * from.
     */
    static final PDRectangle[] SIZES = {PDRectangle.A4, PDRectangle.LETTER, PDRectangle.A5};

    static FrameServer host;
    static Process worker;
    /**
     * computeIfAbsent is used both here and in run, so whichever side comes first creates the
     * queue, and a reply that arrives before run starts polling is kept rather than lost.
     */
    static final Map<Long, BlockingQueue<Frame>> replies = new ConcurrentHashMap<>();

    /**
     * One static directory serves every test, so each test picks its own file names.
     */
    @TempDir
    static Path dir;

    @BeforeAll
    static void startWorker() throws Exception {
        host = new FrameServer();
        host.setFrameListener(object -> {
            Frame frame = (Frame) object;
            // The listener can run on another thread while run is polling, which is why the queues
            // are concurrent.
            replies.computeIfAbsent(frame.sessionId, id -> new LinkedBlockingQueue<>()).offer(frame);
            return 0;
        });
        // This JVM's pid is passed as the host pid, and startServer(0) gives the port the worker
        // connects to. The worker's output queue is never read here.
        worker = worker(ProcessHandle.current().pid(), host.startServer(0), new LinkedBlockingQueue<>());
    }

    @AfterAll
    static void stopWorker() {
        worker.destroy();
        host.close();
    }

    /** Starts DocumentFactory.main as the host does; its output lines go to the queue. */
    static Process worker(long hostPid, int port, BlockingQueue<String> output) throws Exception {
        // For example, pid 4321 and port 50051 give
        // {"kServerStartParamPid":4321,"kServerStartParamPort":50051}, passed as the single
        // argument to main.
        String start = "{\"kServerStartParamPid\":" + hostPid + ",\"kServerStartParamPort\":" + port + "}";
        // Uses the same java binary and classpath as the test. Standard error is merged into
        // standard output so that one reader drains both.
        Process process = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("java.class.path"), DocumentFactory.class.getName(), start)
                .redirectErrorStream(true).start();
        // Output is drained continuously. Otherwise the child could block once its pipe buffer
        // fills.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("worker: " + line);
                    output.offer(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        // A daemon thread does not keep the test JVM alive after the worker's stream stays open.
        reader.setDaemon(true);
        reader.start();
        return process;
    }

    static void send(long sessionId, int code, byte[] body) {
        Frame frame = new Frame();
        frame.sessionId = sessionId;
        frame.commandCode = code;
        frame.body = body;
        // bodyLength is set to match body. Route kind 0 is used for every frame this test sends.
        frame.bodyLength = body.length;
        frame.route = new Route();
        frame.route.kind = 0;
        host.sendFrame(frame);
    }

    /** Sends a command and returns its replies, up to the final one (Finish or Fail). */
    static List<Frame> run(long sessionId, int code, byte[] body) throws Exception {
        send(sessionId, code, body);
        BlockingQueue<Frame> queue = replies.computeIfAbsent(sessionId, id -> new LinkedBlockingQueue<>());
        List<Frame> frames = new ArrayList<>();
        while (true) {
            Frame frame = queue.poll(60, TimeUnit.SECONDS);
            assertNotNull(frame, "no final reply for session " + sessionId);
            assertEquals(sessionId, frame.sessionId);
            assertEquals(code, frame.commandCode);
            frames.add(frame);
            if (frame.status == TaskStatus.kTaskStatusFinish.ordinal() || frame.status == TaskStatus.kTaskStatusFail.ordinal()) {
                return frames;
            }
        }
    }

    /** The body of merge, split and encrypt: "1\0\0" and the deflated JSON. */
    static byte[] pdfCommand(String json) {
        // The JSON is compressed first, and then the three prefix bytes and the packed bytes are
        // joined, with the packed length given explicitly.
        byte[] packed = Frame.compress(json);
        return Frame.concat("1\0\0".getBytes(StandardCharsets.UTF_8), packed, packed.length);
    }

    static byte[] cancelCommand(String taskId) {
        // Unlike pdfCommand, the JSON is not compressed here. It sits between "1\0" and a trailing
        // "\0", and the task id is the target session id written as a string.
        return ("1\0{\"info\":{\"task_id\":\"" + taskId + "\"}}\0").getBytes(StandardCharsets.UTF_8);
    }

    static String status(Frame frame) {
        // The status is stored as the enum's ordinal, so it indexes values() directly.
        return TaskStatus.values()[frame.status].name();
    }

    static String body(Frame frame) {
        return new String(frame.body, StandardCharsets.UTF_8);
    }

    /** Writes a PDF whose pages have the given sizes, which tell the pages apart. */
    static String pdf(String name, PDRectangle... sizes) throws Exception {
        File file = dir.resolve(name).toFile();
        try (PDDocument document = new PDDocument()) {
            for (PDRectangle size : sizes) {
                document.addPage(new PDPage(size));
            }
            document.save(file);
        }
        return file.getPath();
    }

    static void assertPages(String file, PDRectangle... sizes) throws Exception {
        try (PDDocument document = PDDocument.load(new File(file))) {
            assertEquals(sizes.length, document.getNumberOfPages());
            for (int i = 0; i < sizes.length; i++) {
                assertEquals(sizes[i].getWidth(), document.getPage(i).getMediaBox().getWidth(), 0.01);
                assertEquals(sizes[i].getHeight(), document.getPage(i).getMediaBox().getHeight(), 0.01);
            }
        }
    }

    static String json(String path) {
        // Only backslashes are escaped, which keeps Windows paths valid inside JSON. For example
        // C:\t\a.pdf becomes "C:\\t\\a.pdf".
        return "\"" + path.replace("\\", "\\\\") + "\"";
    }

    @Test
    void mergesPdfsInOrderWithProgress() throws Exception {
        // first.pdf holds A4 then Letter, and second.pdf holds A5.
        String first = pdf("first.pdf", SIZES[0], SIZES[1]);
        String second = pdf("second.pdf", SIZES[2]);
        String merged = dir.resolve("merged.pdf").toString();

        List<Frame> frames = run(101, 1, pdfCommand("{\"inputFiles\":[" + json(first) + "," + json(second)
                + "],\"outputFile\":" + json(merged) + "}"));

        // The expected order is a Doing reply whose body starts with stage 0 and code 0, then a
        // reply with code 1, then Finish.
        assertEquals(3, frames.size());
        assertEquals("kTaskStatusDoing", status(frames.get(0)));
        assertTrue(body(frames.get(0)).startsWith("1\0{\"stage\":0,\"code\":0,"), body(frames.get(0)));
        assertTrue(body(frames.get(1)).startsWith("1\0{\"stage\":0,\"code\":1,"), body(frames.get(1)));
        assertEquals("kTaskStatusFinish", status(frames.get(2)));
        // The merged pages follow the input list, taking all of first.pdf before second.pdf.
        assertPages(merged, SIZES[0], SIZES[1], SIZES[2]);

        String partial = dir.resolve("partial.pdf").toString();
        // The second input does not exist. The last reply must be Fail, and no partial output may
        // be left behind.
        frames = run(110, 1, pdfCommand("{\"inputFiles\":[" + json(first) + "," + json(dir.resolve("missing.pdf").toString())
                + "],\"outputFile\":" + json(partial) + "}"));
        assertEquals("kTaskStatusFail", status(frames.get(frames.size() - 1)));
        assertFalse(new File(partial).exists());
    }

    static TransferRecord record(long sessionId, int code, byte[] payload) {
        TransferRecord task = new TransferRecord();
        task.sessionId = sessionId;
        task.commandCode = code;
        task.payload = payload;
        return task;
    }

    /**
     * Handles a merge or split in-process as a worker thread does, and cancels it at its first
     * progress reply; returns the statuses of its replies.
     */
    static List<String> handleCancelledAtFirstProgress(long sessionId, int code, String json) {
        // The task is registered so that CancelHandler can find it by its session id.
        TransferRecord task = record(sessionId, code, pdfCommand(json));
        HandlerRegistry.getInstance().addTask(task);
        List<String> statuses = new ArrayList<>();
        PdfHandler handler = new PdfHandler();
        // The child sees each reply of the handler in order. It records the status and issues the
        // cancel synchronously on the first one, so the cancel lands before the handler goes on.
        handler.addChild(new MessageHandler() {
            @Override
            public void onMessage(Object object, MessageType type) {
                statuses.add(TaskStatus.values()[((TransferRecord) object).status].name());
                if (statuses.size() == 1) {
                    // The cancel runs under session id plus one, with command code 100, and
                    // targets this task's session id.
                    new CancelHandler().handle(record(sessionId + 1, 100, cancelCommand(String.valueOf(sessionId))));
                }
            }
        });
        handler.handle(task);
        return statuses;
    }

    @Test
    void cancelledMergeOrSplitEndsAbortedWithoutSavingMore() throws Exception {
        String first = pdf("one.pdf", SIZES[0]);
        String merged = dir.resolve("cancelled.pdf").toString();
        // Merging the same file twice and cancelling at the first progress reply gives only Doing
        // and Abort, and writes no output.
        assertEquals(List.of("kTaskStatusDoing", "kTaskStatusAbort"), handleCancelledAtFirstProgress(111, 1,
                "{\"inputFiles\":[" + json(first) + "," + json(first) + "],\"outputFile\":" + json(merged) + "}"));
        assertFalse(new File(merged).exists());

        String source = pdf("three.pdf", SIZES);
        String head = dir.resolve("cancelled-head.pdf").toString();
        String tail = dir.resolve("cancelled-tail.pdf").toString();
        // The split is cancelled after its first progress reply. The head file already holds page
        // 1, while the tail file is never written.
        assertEquals(List.of("kTaskStatusDoing", "kTaskStatusAbort"), handleCancelledAtFirstProgress(113, 2,
                "{\"inputFile\":" + json(source) + ",\"outputFiles\":["
                + "{\"outputFile\":" + json(head) + ",\"pages\":[{\"startPage\":1,\"endPage\":1}]},"
                + "{\"outputFile\":" + json(tail) + ",\"pages\":[{\"startPage\":2,\"endPage\":3}]}]}"));
        assertPages(head, SIZES[0]);
        assertFalse(new File(tail).exists());
    }

    @Test
    void frameForABusySessionLeavesItsRecordAloneAndHandledRecordsAreDropped() throws Exception {
        HandlerRegistry registry = HandlerRegistry.getInstance();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The frame below leaves commandCode unset, and this handler takes it. It marks the task
        // Doing and then blocks until release, so session 115 stays busy.
        registry.registerHandler(CommandType.kCommandTypeUnknow, new MessageHandler() {
            @Override
            public boolean handle(TransferRecord task) {
                task.status = (short) TaskStatus.kTaskStatusDoing.ordinal();
                started.countDown();
                try {
                    return release.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
            }
        });
        DocumentFactory factory = new DocumentFactory();
        Frame frame = new Frame();
        frame.sessionId = 115;
        frame.body = "first".getBytes(StandardCharsets.UTF_8);
        frame.bodyLength = frame.body.length;
        try {
            factory.dispatchMessage(frame);
            assertTrue(started.await(60, TimeUnit.SECONDS));
            // The record held for session 115 while its handler is still blocked.
            TransferRecord running = registry.getTask(115);
            new CancelHandler().handle(record(116, 100, cancelCommand("115")));
            frame.body = "second".getBytes(StandardCharsets.UTF_8);
            // This is a second frame for the same busy session. The registry must keep the
            // original record, with its Abort status and its first payload.
            factory.dispatchMessage(frame);
            assertSame(running, registry.getTask(115));
            assertEquals(TaskStatus.kTaskStatusAbort.ordinal(), running.status);
            assertEquals("first", new String((byte[]) running.payload, StandardCharsets.UTF_8));
        } finally {
            // The blocked handler is released even when an assertion fails, so its thread does not
            // wait the full 60 seconds.
            release.countDown();
        }

        TransferRecord handled = record(117, 0, null);
        registry.addTask(handled);
        // TaskDispatcher runs synchronously on this thread, and afterwards the record for session
        // 117 must be gone from the registry.
        new TaskDispatcher(factory, new MessageHandler(), handled).run();
        assertNull(registry.getTask(117));
    }

    @Test
    void splitsByPageRangesAndFailsOnMissingInput() throws Exception {
        // source.pdf holds A4, Letter and A5, numbered 1 to 3.
        String source = pdf("source.pdf", SIZES);
        String head = dir.resolve("head.pdf").toString();
        String tail = dir.resolve("tail.pdf").toString();

        // tail takes range 3 to 9 and then range 1 to 1. The ranges are applied in the order
        // given, so tail holds A5 and then A4.
        List<Frame> frames = run(102, 2, pdfCommand("{\"inputFile\":" + json(source) + ",\"outputFiles\":["
                + "{\"outputFile\":" + json(head) + ",\"pages\":[{\"startPage\":1,\"endPage\":2}]},"
                + "{\"outputFile\":" + json(tail) + ",\"pages\":[{\"startPage\":3,\"endPage\":9},"
                + "{\"startPage\":1,\"endPage\":1}]}]}"));

        assertEquals("kTaskStatusFinish", status(frames.get(frames.size() - 1)));
        assertPages(head, SIZES[0], SIZES[1]);
        // A range past the last page stops at it.
        assertPages(tail, SIZES[2], SIZES[0]);

        // With a missing input file, the only reply is Fail, with no progress replies before it.
        frames = run(103, 2, pdfCommand("{\"inputFile\":" + json(dir.resolve("missing.pdf").toString())
                + ",\"outputFiles\":[]}"));
        assertEquals(List.of("kTaskStatusFail"), frames.stream().map(DocumentFactoryTest::status).toList());
    }

    @Test
    void encryptsWithPasswordsAndPermissions() throws Exception {
        String plain = pdf("plain.pdf", SIZES[0]);
        String locked = dir.resolve("locked.pdf").toString();

        // The user and owner passwords differ so that the two loads below can tell them apart.
        // Each allow flag is checked against the matching permission.
        List<Frame> frames = run(104, 3, pdfCommand("{\"inputFile\":" + json(plain) + ",\"outputFile\":"
                + json(locked) + ",\"userPassword\":\"user\",\"ownerPassword\":\"owner\",\"printType\":0,"
                + "\"encryptionType\":3,\"allowCopy\":false,\"allowModify\":true,\"allowAnnotate\":false,"
                + "\"allowForm\":true,\"allowAccessibility\":true,\"allowAssembly\":false}"));

        assertEquals(List.of("kTaskStatusFinish"), frames.stream().map(DocumentFactoryTest::status).toList());
        // Loading without a password fails, because a user password is set.
        assertThrows(InvalidPasswordException.class, () -> PDDocument.load(new File(locked)).close());
        try (PDDocument document = PDDocument.load(new File(locked), "user")) {
            assertTrue(document.isEncrypted());
            // The key length must be 256 bits.
            assertEquals(256, document.getEncryption().getLength());
            AccessPermission permission = document.getCurrentAccessPermission();
            assertFalse(permission.isOwnerPermission());
            // printType 0 leaves printing disallowed.
            assertFalse(permission.canPrint());
            assertFalse(permission.canExtractContent());
            assertTrue(permission.canModify());
            assertFalse(permission.canModifyAnnotations());
            assertTrue(permission.canFillInForm());
            assertTrue(permission.canExtractForAccessibility());
            assertFalse(permission.canAssembleDocument());
        }
        // Opening with the owner password grants owner permission.
        try (PDDocument document = PDDocument.load(new File(locked), "owner")) {
            assertTrue(document.getCurrentAccessPermission().isOwnerPermission());
        }
    }

    @Test
    void cancelAnswersWhetherTheTaskIsKnown() throws Exception {
        // No session with this id is registered, so the reply is Fail with body "0".
        Frame unknown = run(105, 100, cancelCommand("987654321")).get(0);
        assertEquals("kTaskStatusFail", status(unknown));
        assertEquals("0", body(unknown));

        // A task id that is not a number is answered the same way as an unknown id.
        Frame notNumeric = run(106, 100, cancelCommand("abc")).get(0);
        assertEquals("kTaskStatusFail", status(notNumeric));
        assertEquals("0", body(notNumeric));

        // The cancel command registers its own session before it runs, so that one is known.
        Frame known = run(107, 100, cancelCommand("107")).get(0);
        assertEquals("kTaskStatusFinish", status(known));
        assertEquals("1", body(known));
    }

    @Test
    void frameWithoutHandlerGetsNoReply() throws Exception {
        // Command code 7 has no handler.
        send(108, 7, pdfCommand("{}"));
        // Frames are handled in order, so by the reply to a later one the first was handled too.
        run(109, 100, cancelCommand("109"));
        // The key must be a Long. A plain 108 would box to an Integer and never match.
        assertNull(replies.get(108L));
    }

    @Test
    void workerStopsWhenTheHostProcessEnds() throws Exception {
        // An external sleep process supplies the host pid. Once it is destroyed, the worker must
        // notice and exit by itself.
        Process standIn = new ProcessBuilder("sleep", "120").start();
        BlockingQueue<String> output = new LinkedBlockingQueue<>();
        FrameServer otherHost = new FrameServer();
        // A separate FrameServer is used so that the shared worker and its reply queues are left
        // untouched.
        Process process = worker(standIn.pid(), otherHost.startServer(0), output);
        try {
            // The first output line must be exactly this text before the host process is ended.
            assertEquals("startClient successful.", output.poll(60, TimeUnit.SECONDS));
            standIn.destroy();
            assertTrue(process.waitFor(60, TimeUnit.SECONDS), "worker still running");
            assertTrue(output.contains("Application stopped gracefully."), output.toString());
        } finally {
            // Both processes are destroyed again in finally, so nothing keeps running when an
            // assertion fails.
            standIn.destroy();
            process.destroy();
            otherHost.close();
        }
    }
}
