/*
 * Pairs one MessageEncoder, holding the token put into every outbound frame, with one
 * MessageDecoder, and returns these same two instances for every session MINA asks about; the
 * decoder keeps each session's unread bytes in a session attribute.
 */
package com.alrofen.playtrip2.chat;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class MessageCodecFactory implements ProtocolCodecFactory
{
    private MessageEncoder encoder;
    private MessageDecoder decoder;
    public MessageCodecFactory(String token)
    {
        encoder = new MessageEncoder(token);
        decoder = new MessageDecoder();
    }
    @Override
    public ProtocolDecoder getDecoder(IoSession session)
    {
        return decoder;
    }
    
    @Override
    public ProtocolEncoder getEncoder(IoSession session)
    {
        return encoder;
    }
    
}
