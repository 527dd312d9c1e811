package com.alvelia.command;

/**
 * The default type 0 matches kCommandTypeUnknow's code; decode it with CommandType.fromCode.
 */
public final class TaskInfo {

    // 命令
    public int    type      = 0;

    // 状态
    public int    status    = 0;

    // 长度
    public long   size      = 0L;

    // 名称
    public String name      = null;

    // 标志
    public int    flags     = 0;

    // 目录
    public String path      = null;

    // 数据
    public byte[] data      = null;

    // 错误消息
    public String message   = null;

    // 数据长度
    public long   dataLength = 0L;
}
