/*
 * Maps integer command codes to named command kinds and back, searching a copy of the declared
 * constants in order.
 */
package com.alvelia.command;

public enum CommandType {
	kCommandTypeUnknow(0), kCommandTypeMergePdf(1), kCommandTypeSplitPdf(2), kCommandTypeEncryptPdf(3), kCommandTypeCancel(100), kCommandTypeNothing(-1);

    private int              code;

    public static CommandType[] copyValues() {
        return CommandType.values().clone();
    }

    private CommandType(int code){
        this.code = code;
    }

    // Falls back to kCommandTypeNothing when no constant has the given code
    public static CommandType fromCode(int code) {
        CommandType[] types = copyValues();
        for (CommandType t : types) {
            if (t.code == code)
                return t;
        }
        // fromCode(5) ends here, while fromCode(-1) returns this same constant earlier through its
        // own matching code.
        return CommandType.kCommandTypeNothing;
    }
}
