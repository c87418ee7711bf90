/*
 * Inbound text message carrying one content string; the constructor sets messageType to 2.
 */
package com.alrofen.playtrip2.chat;

public class InboundTextMessage extends InboundUserMessage {

	private String content;
	
	public InboundTextMessage() {
		this.messageType = 2;
	}

	public String getContent() {
			return content;
	}

	public void setContent(String content) {
			this.content = content;
	}

}
