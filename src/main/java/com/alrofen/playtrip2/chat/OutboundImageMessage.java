/*
 * Type 3 outbound message; the encoder writes userId then the NUL-terminated content, the same
 * layout as type 2.
 */
package com.alrofen.playtrip2.chat;

public class OutboundImageMessage extends OutboundMessage
{

	public long getUserId()
	{
		return userId;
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

	public OutboundImageMessage()
	{
		messageType = 3;
	}

	private long userId;
	private String content;

}
