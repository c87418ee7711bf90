/*
 * Inbound group text message whose constructor sets messageType to 5, the value ChatClient
 * broadcasts as "type"; content and groupType are plain fields.
 */
package com.alrofen.playtrip2.chat;

public class InboundGroupTextMessage extends InboundUserMessage {

	private String content;
	private int groupType;
	
	public InboundGroupTextMessage() {
		this.messageType = 5;
	}

	public String getContent() {
		return content;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setContent(String content) {
			this.content = content;
	}

	public void setGroupType(int groupType) {
			this.groupType = groupType;
	}

}
