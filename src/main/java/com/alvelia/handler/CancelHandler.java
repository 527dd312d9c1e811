/*
 * Handles cancel commands by finding the registered record for a session id and marking it
 * aborted; the PDF loops check for that status between steps. The payload is a decimal mode, a
 * separator, then JSON text up to the next separator, and only mode 1 is acted on. Every outcome
 * of cancelTask replies through sendText: "1" when the target was found and "0" otherwise.
 */
package com.alvelia.handler;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.alvelia.command.CommandType;
import com.alvelia.command.TaskStatus;
import com.alvelia.command.TransferRecord;
import com.alvelia.stream.Frame;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CancelHandler extends MessageHandler {
    @Override
    public final boolean handle(TransferRecord task) {
        CommandType type = CommandType.fromCode(task.commandCode);
        boolean handled = false;
        switch (type) {
            case kCommandTypeCancel: {
                try {
                    byte[] payload = (byte[]) task.payload;
                    int pos1 = Frame.indexOfZero(payload, (byte) 0);
                    String metaData = new String(payload, 0, pos1, "UTF-8");
                    // A non-numeric mode throws NumberFormatException, which is caught below;
                    // handle then returns false and no reply is sent.
                    switch (Integer.parseInt(metaData)) {
                        case 1: {
                            handled = cancelTask(task, payload, pos1);
                            break;
                        }
                        default:
                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            default:
                break;
        }
        return handled;
    }

    private boolean cancelTask(TransferRecord task, byte[] payload, int pos1) {
        int pos2 = Frame.indexOfZeroFrom(payload, (byte) 0, pos1 + 1);
        try {
            // The JSON spans the bytes between the two separators: with pos1 = 1 and pos2 = 40, it
            // starts at offset 2 with length 38.
            String text = new String(payload, pos1 + 1, pos2 - pos1 - 1, "UTF-8");

            Gson gson = new Gson();
            JsonObject object = gson.fromJson(text, JsonObject.class);
            JsonObject parameters = object.getAsJsonObject("info");
            String taskId = parameters.get("task_id").getAsString();

            // Only an all-digit task_id is accepted, so a sign, a space or an empty string is
            // answered with "0" before any parsing.
            Pattern pattern = Pattern.compile("^[0-9]+$");
            Matcher matcher = pattern.matcher(taskId);
            if (!matcher.matches()) {
                task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
                sendText("0", task);
                return false;
            }

            // A digit string beyond the long range throws here and falls into the catch, which
            // also answers "0".
            long sessionId = Long.parseLong(taskId);

            HandlerRegistry registry = HandlerRegistry.getInstance();
            TransferRecord targetTask = registry.getTask(sessionId);
            if (targetTask == null) {
                // 任务不存在
                task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
                sendText("0", task);
                return false;
            }
            // 指定相应任务退出处理
            if (task != targetTask) {
                synchronized (targetTask) {
                    if (targetTask.status == TaskStatus.kTaskStatusDoing.ordinal()) {
                        targetTask.status =  (short) TaskStatus.kTaskStatusAbort.ordinal();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            task.status = (short) TaskStatus.kTaskStatusFail.ordinal();
            sendText("0", task);
            return false;
        }
        task.status = (short) TaskStatus.kTaskStatusFinish.ordinal();
        sendText("1", task);
        return true;
    }
}
