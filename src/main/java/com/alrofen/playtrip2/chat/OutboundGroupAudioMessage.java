/*
 * Type 7 outbound message; the encoder writes userId, content as a NUL-terminated string, length,
 * then groupType, reading these getters in that order for each frame. Numbers left unset go out as
 * 0, and a null content as an empty string.
 */
package com.alrofen.playtrip2.chat;

public class OutboundGroupAudioMessage extends OutboundMessage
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
	
	public void setGroupType(int groupType)
    {
        this.groupType = groupType;
    }
	
	public int getLength()
	{
		return length;
	}
	
	public int getGroupType()
    {
        return groupType;
    }

	public OutboundGroupAudioMessage()
	{
		messageType = 7;
	}

	private long userId;
	private String content;
	private int length;
    private int groupType;

}
