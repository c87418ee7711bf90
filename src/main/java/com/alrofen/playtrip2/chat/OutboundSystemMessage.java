/*
 * Type 1 outbound message; after the header and token the encoder writes only code as an int and
 * sourceId as a long, so unset values go out as 0.
 */
package com.alrofen.playtrip2.chat;

public class OutboundSystemMessage extends OutboundMessage
{

	public OutboundSystemMessage()
	{
		messageType = 1;
	}
	
	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public void setSourceId(long sourceId)
	{
		this.sourceId = sourceId;
	}

	public long getSourceId()
	{
		return sourceId;
	}

	// Kept on the message only; the encoder doesn't send them.
	public void setClientId(int clientId)
	{
		this.clientId = clientId;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
	
	private int code;
	private long sourceId;
	private int clientId;
	private int flag;

}
