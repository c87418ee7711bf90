/*
 * Type 2 outbound message; the encoder writes userId as a long, then the NUL-terminated content, a
 * null content going out as a lone 0x00.
 */
package com.alrofen.playtrip2.chat;

public class OutboundTextMessage extends OutboundMessage
{

	public long getUserId()
	{
		return userId;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public void setUserId(long userId)
	{
		this.userId = userId;
	}

	public String getContent()
	{
		return content;
	}

	public OutboundTextMessage()
	{
		messageType = 2;
	}

	private long userId;
	private String content;

}
