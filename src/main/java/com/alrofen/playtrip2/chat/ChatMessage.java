/*
 * Base of the messages the decoder builds, which copies each frame header's time and sequence
 * number in through these setters; a subclass such as SystemMessage sets messageType.
 */
package com.alrofen.playtrip2.chat;

public abstract class ChatMessage
{
    protected int messageType;
    private long gmtTime;
    private int seqNum;
    
    public long getGmtTime()
    {
        return gmtTime;
    }
    
    public int getMessageType()
    {
        return messageType;
    }
    
    public int getSeqNum()
    {
        return seqNum;
    }
    
    public void setGmtTime(long gmtTime)
    {
        this.gmtTime = gmtTime;
    }
    
    public void setSeqNum(int seqNum)
    {
        this.seqNum = seqNum;
    }
}
