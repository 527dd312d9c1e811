/*
 * Names the task states: not started, running, finished, parse errors, aborted or failed.
 */
package com.alvelia.command;

public enum TaskStatus {
    kTaskStatusUnDo,
    kTaskStatusFinish,
    kTaskStatusDoing,
    kTaskStatusClientParseError,
    kTaskStatusServerParseError,
    kTaskStatusAbort,
    kTaskStatusFail
}
