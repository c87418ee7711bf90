/*
 * Type 4 outbound message; after the header and token the encoder writes userId, then content as a
 * NUL-terminated string, then the int length, with a null content sent as an empty string.
 */
package com.alrofen.playtrip2.chat;

public class OutboundAudioMessage extends OutboundMessage
{

	public long getUserId()
	{
		return userId;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getContent()
	{
		return content;
	}
	
	public int getLength()
	{
		return length;
	}

	public OutboundAudioMessage()
	{
		messageType = 4;
	}

	private long userId;
	private String content;
	private int length;

}
