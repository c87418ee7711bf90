/*
 * An audio message received from another user: its content and its length in seconds, with the
 * sender fields inherited from InboundUserMessage.
 */
package com.alrofen.playtrip2.chat;

/**
 * One-to-one audio message with messageType 4; length is in seconds.
 */
public class InboundAudioMessage extends InboundUserMessage {

	private String content;
	private int length;

	public InboundAudioMessage() {
		// 4 is the audio type; the voice test receives type 4 with length 60.
		this.messageType = 4;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

}
