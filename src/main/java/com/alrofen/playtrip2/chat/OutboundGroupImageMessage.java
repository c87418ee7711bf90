/*
 * Type 6 outbound message; after the header and token the encoder writes userId, the
 * NUL-terminated content, then groupType, with a null content sent as a lone 0x00.
 */
package com.alrofen.playtrip2.chat;

public class OutboundGroupImageMessage extends OutboundMessage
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
	
	public void setGroupType(int groupType) 
    {
        this.groupType = groupType;
    }

	public String getContent()
	{
		return content;
	}
	
	public int getGroupType() 
    {
        return groupType;
    }

	public OutboundGroupImageMessage()
	{
		messageType = 6;
	}

	private long userId;
	private String content;
    private int groupType;

}
