/*
 * Inbound group audio message. Its constructor fixes messageType at 7, which ChatClient broadcasts
 * as the "type" extra; length, content and groupType are plain fields filled through setters.
 */
package com.alrofen.playtrip2.chat;

public class InboundGroupAudioMessage extends InboundUserMessage {

	private int length;
	private String content;
	private int groupType;
	
	public InboundGroupAudioMessage() {
		this.messageType = 7;
	}

	public int getLength() {
		return length;
	}

	public String getContent() {
		return content;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setContent(String content) {
			this.content = content;
	}

	public void setGroupType(int groupType) {
			this.groupType = groupType;
	}
	
}
