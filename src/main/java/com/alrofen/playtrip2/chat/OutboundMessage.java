/*
 * Base of every message the encoder sends; a subclass constructor sets messageType, which picks
 * the body layout, and seqNum goes into the header as -1 unless set.
 */
package com.alrofen.playtrip2.chat;

public abstract class OutboundMessage
{
    public int version = 1;
    protected int messageType;
    private int seqNum = -1;
    
    public void setSeqNum(int seqNum)
    {
        this.seqNum = seqNum;
    }
    
    public void setMessageType(int messageType)
    {
        this.messageType = messageType;
    }
    
    public int getMessageType()
    {
        return messageType;
    }
    
    public int getSeqNum()
    {
        return seqNum;
    }
}
