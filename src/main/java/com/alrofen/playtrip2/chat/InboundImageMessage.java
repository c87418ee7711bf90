/*
 * Inbound image message carrying one content string; the constructor sets messageType to 3.
 */
package com.alrofen.playtrip2.chat;

public class InboundImageMessage extends InboundUserMessage {

	private String content;
	
	public InboundImageMessage() {
		this.messageType = 3;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
