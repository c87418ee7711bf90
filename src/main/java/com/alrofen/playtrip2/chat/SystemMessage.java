/*
 * Holds a decoded type 1 frame; the decoder sets code, sourceId and text in the order they follow
 * the header.
 */
package com.alrofen.playtrip2.chat;

public class SystemMessage extends ChatMessage
{

	public SystemMessage()
	{
		messageType = 1;
	}
	
	public void setCode(int code)
	{
		this.code = code;
	}

	public void setSourceId(long sourceId)
	{
		this.sourceId = sourceId;
	}

	public void setText(String text)
	{
		this.text = text;
	}

	private int code;
	private long sourceId;
	private String text;

}
