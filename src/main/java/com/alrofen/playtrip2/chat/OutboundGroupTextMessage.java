/*
 * Type 5 outbound message with the same body layout as type 6: userId, the NUL-terminated content,
 * then groupType; numbers left unset go out as 0.
 */
package com.alrofen.playtrip2.chat;

public class OutboundGroupTextMessage extends OutboundMessage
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

	public OutboundGroupTextMessage()
	{
		messageType = 5;
	}

	private long userId;
	private String content;
	private int groupType;

}
