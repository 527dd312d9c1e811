/*
 * Message kinds for onMessage; copyValues returns a fresh copy of the values array.
 */
package com.alvelia.handler;

/**
 * 对应消息
 */
public enum MessageType {
    kModuleMessageCommunicateSend,
    kModuleMessageFileCreate,
    kModuleMessageFileWrite,
    kModuleMessageFileComplete; //模块消息类型
    public static MessageType[] copyValues() {
        return MessageType.values().clone();
    }
}
