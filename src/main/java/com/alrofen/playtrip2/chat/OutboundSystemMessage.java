package com.alrofen.playtrip2.chat;

/**
 * Type 1 frame: the encoder writes code, then sourceId, after the header and token.
 */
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
	
	private int code;
	private long sourceId;

}
