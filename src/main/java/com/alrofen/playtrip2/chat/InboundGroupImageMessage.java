/*
 * Inbound group image message whose constructor sets messageType to 6, the value ChatClient
 * broadcasts as "type"; content and groupType are plain fields.
 */
package com.alrofen.playtrip2.chat;

public class InboundGroupImageMessage extends InboundUserMessage {

	private String content;
	private int groupType;
	
	public InboundGroupImageMessage() {
		this.messageType = 6;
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
