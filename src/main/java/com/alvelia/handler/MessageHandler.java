/*
 * Base class for command handlers and for the factory. handle and onMessage are no-op defaults
 * meant to be overridden, and children receive each reply. sendResponse builds a progress or
 * result packet, and sendText sends a plain text reply. Both go through dispatchPayload, which
 * stores the bytes in the record and calls onMessage on each child in order.
 */
package com.alvelia.handler;

import com.google.gson.JsonObject;
import com.alvelia.command.TaskInfo;
import com.alvelia.command.TransferRecord;
import com.alvelia.stream.Frame;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * 消息处理的产品
 */
public class MessageHandler {
    private ArrayList<MessageHandler> children = new ArrayList<>();

    public void onMessage(Object object, MessageType type) {

    }

    public final MessageHandler addChild(MessageHandler child) {
        children.add(child);
        return this;
    }

    public boolean handle(TransferRecord task) {
        return false;
    }

    /**
     * Packet layout: taskInfo.type in decimal, a zero char, a JSON header, another zero char, then
     * the optional data bytes. For example, type 1 and size 2 give a head that starts with 1,
     * zero, {"stage":0,"code":2,...
     */
    public final boolean sendResponse(TransferRecord task, TaskInfo taskInfo) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(taskInfo.type).append('\0');
        JsonObject object = new JsonObject();
        object.addProperty("stage", 0); //int
        object.addProperty("code", taskInfo.size); //long
        object.addProperty("type",0); //int
        object.addProperty("uuid", Frame.nullToEmpty(taskInfo.name));
        object.addProperty("info", Frame.nullToEmpty(taskInfo.path));

        buffer.append(object.toString()).append('\0');

        // A message is compressed once into data and then cleared, so later calls with the same
        // TaskInfo resend the stored data without compressing again.
        if (taskInfo.message != null && taskInfo.message.length() > 0) {
            taskInfo.data = Frame.compress(taskInfo.message);
            taskInfo.dataLength = taskInfo.data.length;
            taskInfo.message = null;
        }

        String head = buffer.toString();
        try {
            byte[] headBuf = head.getBytes("UTF-8");
            byte[] packet = headBuf;
            if (taskInfo.data != null && taskInfo.data.length > 0) {
                packet = Frame.concat(headBuf, taskInfo.data, (int) taskInfo.dataLength);
            }
            return dispatchPayload(packet, task);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean sendText(String text, TransferRecord task) {
        // 将String转换为字节数组
        // 使用UTF-8编码
        byte[] payload = text.getBytes(StandardCharsets.UTF_8);
        return dispatchPayload(payload, task);
    }

    /**
     * Overwrites the record's request payload and length with the reply, so handlers must read the
     * request bytes before they reply. If a child throws, the loop stops and false is returned.
     */
    private boolean dispatchPayload(byte[] payload, TransferRecord task) {
        try {
            task.length = payload.length;
            task.payload = payload;
            MessageType type = MessageType.kModuleMessageCommunicateSend;
            for(MessageHandler handler : children) {
                handler.onMessage(task, type);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
