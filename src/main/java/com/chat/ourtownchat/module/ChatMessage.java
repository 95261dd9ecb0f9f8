package com.chat.ourtownchat.module;

/**
 * 聊天消息（仅MessageAdapter中未使用的方法作参数类型）
 */
public class ChatMessage {
}
