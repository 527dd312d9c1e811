/*
 * Stand-in for the host application, which is not part of this project. It does the host's part
 * of the link with the project's own FrameServer serving side: it serves the stream on a free
 * loopback port, starts the worker (com.alvelia.DocumentFactory) as a child process with this
 * process's pid and that port, sends each command read from standard input as a frame and prints
 * each reply frame. At the end of its input it waits for the final reply (Finish, Fail or Abort) of
 * each command with code 1, 2, 3 or 100, then stops; the worker then stops by itself.
 *
 * Input, one command a line: <sessionId> <commandCode> <json>
 */

import com.alvelia.command.TaskStatus;
import com.alvelia.stream.Frame;
import com.alvelia.stream.FrameServer;
import com.alvelia.stream.Route;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class HostStub {
    private static final Set<Long> pending = new HashSet<>();

    public static void main(String[] args) throws Exception {
        FrameServer host = new FrameServer();
        host.setFrameListener(object -> {
            printReply((Frame) object);
            return 0;
        });
        int port = host.startServer(0);
        String start = "{\"kServerStartParamPid\":" + ProcessHandle.current().pid()
                + ",\"kServerStartParamPort\":" + port + "}";
        Process worker = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator
                + "java", "-cp", System.getProperty("java.class.path"), "com.alvelia.DocumentFactory", start)
                .inheritIO().start();
        // A worker that ends early answers nothing more, so nothing is waited for then.
        worker.onExit().thenRun(() -> {
            synchronized (pending) {
                pending.clear();
                pending.notifyAll();
            }
        });

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            String[] parts = line.trim().split(" ", 3);
            if (parts.length < 3) {
                continue;
            }
            long sessionId = Long.parseLong(parts[0]);
            int code = Integer.parseInt(parts[1]);
            if (code == 1 || code == 2 || code == 3 || code == 100) {
                synchronized (pending) {
                    pending.add(sessionId);
                }
            }
            send(host, sessionId, code, parts[2]);
        }
        synchronized (pending) {
            while (!pending.isEmpty()) {
                pending.wait();
            }
        }
        host.close();
        // The service's thread pool outlives close, so the process ends here.
        System.exit(0);
    }

    /**
     * Builds the body the way the handlers read it: merge, split and encrypt take "1\0\0" and the
     * deflated JSON, cancel (and any other code) "1\0", the JSON and "\0".
     */
    static void send(FrameServer host, long sessionId, int code, String json) {
        byte[] packed = Frame.compress(json);
        byte[] body = code >= 1 && code <= 3
                ? Frame.concat("1\0\0".getBytes(StandardCharsets.UTF_8), packed, packed.length)
                : ("1\0" + json + "\0").getBytes(StandardCharsets.UTF_8);
        Frame frame = new Frame();
        frame.sessionId = sessionId;
        frame.commandCode = code;
        frame.status = 0;
        frame.body = body;
        frame.bodyLength = body.length;
        frame.route = new Route();
        frame.route.kind = 0;
        host.sendFrame(frame);
    }

    static void printReply(Frame frame) {
        TaskStatus[] statuses = TaskStatus.values();
        String status = frame.status >= 0 && frame.status < statuses.length ? statuses[frame.status].name()
                : String.valueOf(frame.status);
        String body = frame.body == null ? "" : new String(frame.body, StandardCharsets.UTF_8).replace("\0", "\\0");
        System.out.println("reply " + frame.sessionId + " " + frame.commandCode + " " + status + " " + body);
        if (frame.status == TaskStatus.kTaskStatusFinish.ordinal() || frame.status == TaskStatus.kTaskStatusFail.ordinal()
                || frame.status == TaskStatus.kTaskStatusAbort.ordinal()) {
            synchronized (pending) {
                pending.remove(frame.sessionId);
                pending.notifyAll();
            }
        }
    }
}
