/*
 * Mutable record for one socket message, passed between the chat screens and DbService. DbService
 * maps each field to the column of the same name, except group, which is stored as groupId.
 */
package com.chat.ourtownchat;

/**
 * 一条WebSocket消息：聊天消息(message/image/voice)或通知(relation_apply等)
 * status: 1 收到, 2 发送失败, 4 已发送, 其他 发送中
 */
public class SocketMessage {
	private long id;// 本地数据库id
	/**
	 * Defaults to 0 for a new object, which counts as sending.
	 */
	private int status;
	private String type;
	private String content;
	/**
	 * Empty for group messages sent from ChatActivity, which keep the group id in group instead.
	 */
	private String receiver;
	private String sender;
	private String nameOfSender;
	private String faceOfSender;
	private String group;
	/**
	 * Server id; null for messages created locally, and unique in the table when present.
	 */
	private String messageId;
	private long timestamp;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getNameOfSender() {
		return nameOfSender;
	}

	public void setNameOfSender(String nameOfSender) {
		this.nameOfSender = nameOfSender;
	}

	public String getFaceOfSender() {
		return faceOfSender;
	}

	public void setFaceOfSender(String faceOfSender) {
		this.faceOfSender = faceOfSender;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
