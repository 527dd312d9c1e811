package com.alvelia.command;

import java.io.Serializable;

public final class TransferRecord implements Serializable {
    public short  version;
    public long   offset;
    public long   length;
    public int    count;
    /**
     * Serializing a record fails unless the payload's runtime class is serializable too.
     */
    public Object payload;
}
