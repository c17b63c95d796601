package com.bradano.anycall.security.constant;

/**
 * 消息中心的一条消息，存于表 MessageCenterItem
 */
public class MessageCenterItem {

	private int id;
	/** 服务器上的消息id */
	private String msgId;
	/** 消息类型 */
	private String type;
	/** 发布时间（秒） */
	private long time;
	private String content;
	private String title;
	/** 图片路径，以 "/" 开头 */
	private String picture;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
