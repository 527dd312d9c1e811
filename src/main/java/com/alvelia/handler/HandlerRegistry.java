/*
 * A process-wide singleton that maps command types to handlers and session ids to the records
 * being processed. main fills the handler map before the client starts. The task map is written by
 * the dispatch path and by workers and read by CancelHandler, so it is a ConcurrentHashMap.
 */
package com.alvelia.handler;

import com.alvelia.command.CommandType;
import com.alvelia.command.TransferRecord;

import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class HandlerRegistry {
    private static HandlerRegistry instance = null;

    private HashMap<String, String> properties = new HashMap<>();
    private HashMap<CommandType, MessageHandler> handlers = new HashMap<>(); //消息处理的产品
    private ConcurrentHashMap<Long, TransferRecord> tasks = new ConcurrentHashMap<>();

    private PropertyChangeSupport changes = new PropertyChangeSupport(this);


    private HandlerRegistry() {
    }

    public static HandlerRegistry getInstance() {
        if (instance == null) {
            synchronized (HandlerRegistry.class) {
                if (instance == null) {
                    instance = new HandlerRegistry();
                }
            }
        }
        return instance;
    }

    public final void addTask(TransferRecord task) {
        // The first record wins: a later record for a session already present is not registered,
        // so a cancel for that session reaches the earlier one.
        if (!tasks.containsKey(task.sessionId)) {
            tasks.put(task.sessionId, task);
        }
    }

    /** Drops a handled task's record, unless its session is now registered to another record. */
    public final void removeTask(TransferRecord task) {
        tasks.remove(task.sessionId, task);
    }

    public final TransferRecord getTask (long sessionId) {
        // Returns null when the session has no record, and CancelHandler answers that with "0".
        return tasks.get(sessionId);
    }

    public final MessageHandler getHandler(CommandType type) {
        return handlers.get(type);
    }

    public final void registerHandler(CommandType type, MessageHandler handler) {
        handlers.put(type, handler);
    }
}
