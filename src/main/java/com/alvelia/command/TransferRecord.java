/*
 * Mutable serializable record that pairs a session, status, length and command code with an
 * untyped payload.
 */
package com.alvelia.command;

import java.io.Serializable;

public final class TransferRecord implements Serializable {
    public short  status;
    public long   sessionId;
    public long   length;
    public int    commandCode;
    public Object payload;
}
