/*
 * Checks CancelHandler against records registered in the HandlerRegistry singleton. A cancel
 * record names its target session in its JSON, and the handler answers through the cancel record's
 * own status and payload.
 */
package com.alvelia.handler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alvelia.command.TaskStatus;
import com.alvelia.command.TransferRecord;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CancelHandlerTest {

    static TransferRecord record(long sessionId, int commandCode, TaskStatus status, String payload) {
        TransferRecord record = new TransferRecord();
        record.sessionId = sessionId;
        record.commandCode = commandCode;
        record.status = (short) status.ordinal();
        record.payload = payload == null ? null : payload.getBytes(StandardCharsets.UTF_8);
        return record;
    }

    static TransferRecord cancel(long sessionId, String taskId) {
        // The body is "1\0", then the JSON naming the target, then "\0".
        return record(sessionId, 100, TaskStatus.kTaskStatusUnDo, "1\0{\"info\":{\"task_id\":\"" + taskId + "\"}}\0");
    }

    @Test
    void abortsOnlyATaskThatIsDoing() {
        HandlerRegistry registry = HandlerRegistry.getInstance();
        TransferRecord doing = record(501, 1, TaskStatus.kTaskStatusDoing, null);
        TransferRecord finished = record(502, 1, TaskStatus.kTaskStatusFinish, null);
        registry.addTask(doing);
        registry.addTask(finished);
        CancelHandler handler = new CancelHandler();

        // Cancelling a Doing task turns it into Abort. The cancel record itself ends as Finish
        // with payload "1".
        TransferRecord first = cancel(601, "501");
        assertTrue(handler.handle(first));
        assertEquals(TaskStatus.kTaskStatusAbort.ordinal(), doing.status);
        assertEquals(TaskStatus.kTaskStatusFinish.ordinal(), first.status);
        assertArrayEquals("1".getBytes(StandardCharsets.UTF_8), (byte[]) first.payload);

        // handle still returns true for a target that has already finished, and that target stays
        // Finish.
        assertTrue(handler.handle(cancel(602, "502")));
        assertEquals(TaskStatus.kTaskStatusFinish.ordinal(), finished.status);
    }
}
