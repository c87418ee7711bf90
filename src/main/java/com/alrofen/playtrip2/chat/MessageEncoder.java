/*
 * Serialises each OutboundMessage into one frame: an int type, an int sequence number, the
 * NUL-terminated token given at construction, a body chosen by the type, then "END" and a 0x00.
 * Strings go through one UTF-8 encoder after nullTerminate, and the finished buffer is flipped and
 * handed to MINA in a single write.
 */
package com.alrofen.playtrip2.chat;

import android.util.Log;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

public class MessageEncoder implements ProtocolEncoder
{
	private String token;
	public MessageEncoder(String token)
	{
		this.token = token;
	}

	/**
	 * A null string is sent as a lone 0x00, the same bytes as an empty one; "hi" becomes "hi\0",
	 * three bytes in UTF-8.
	 */
	public String nullTerminate(String string)
	{
		return (string == null ? "\0" : string + '\0');
	}
	private final CharsetEncoder charsetEncoder = Charset.forName("UTF-8").newEncoder();

	@Override
	public void dispose(IoSession session)
	{
		Log.i("Encoder.java", "#############dispose############");
	}

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out)throws CharacterCodingException
	{
		Log.i("Encoder.java", "#############encode############");
		// 400 bytes is only the starting size; auto-expand grows it for long content.
		IoBuffer buffer = IoBuffer.allocate(400).setAutoExpand(true);
		// The number from getMessageType picks the cast below, so it must match the object's
		// class; after setMessageType to another subclass's number the cast throws
		// ClassCastException.
		OutboundMessage outboundMessage = (OutboundMessage) message;

		buffer.putInt(outboundMessage.getMessageType());
		buffer.putInt(outboundMessage.getSeqNum());
		buffer.putString(nullTerminate(token), charsetEncoder);
		// Example for type 2 with a null token and content "hi": 4 + 4 + 1 + 8 + 3 + 4 = 24 bytes,
		// the last 4 being the trailer.
		switch (outboundMessage.getMessageType())
		{
			case 1:
				OutboundSystemMessage outboundSystemMessage = (OutboundSystemMessage) message;
				buffer.putInt(outboundSystemMessage.getCode());
				buffer.putLong(outboundSystemMessage.getSourceId());
				break;
			case 2:
				OutboundTextMessage outboundTextMessage = (OutboundTextMessage) message;
				buffer.putLong(outboundTextMessage.getUserId());
				buffer.putString(nullTerminate(outboundTextMessage.getContent()), charsetEncoder);
				break;
			case 3:
				OutboundImageMessage outboundImageMessage = (OutboundImageMessage) message;
				buffer.putLong(outboundImageMessage.getUserId());
				buffer.putString(nullTerminate(outboundImageMessage.getContent()), charsetEncoder);
				break;
			case 4:
				OutboundAudioMessage outboundAudioMessage = (OutboundAudioMessage) message;
				buffer.putLong(outboundAudioMessage.getUserId());
				buffer.putString(nullTerminate(outboundAudioMessage.getContent()), charsetEncoder);
				buffer.putInt((outboundAudioMessage.getLength()));
				break;
            case 5:
                OutboundGroupTextMessage outboundGroupTextMessage = (OutboundGroupTextMessage) message;
                buffer.putLong(outboundGroupTextMessage.getUserId());
                buffer.putString(nullTerminate(outboundGroupTextMessage.getContent()), charsetEncoder);
                buffer.putInt(outboundGroupTextMessage.getGroupType());
                break;
            case 6:
                OutboundGroupImageMessage outboundGroupImageMessage = (OutboundGroupImageMessage) message;
                buffer.putLong(outboundGroupImageMessage.getUserId());
                buffer.putString(nullTerminate(outboundGroupImageMessage.getContent()), charsetEncoder);
                buffer.putInt(outboundGroupImageMessage.getGroupType());
                break;
            case 7:
                OutboundGroupAudioMessage outboundGroupAudioMessage = (OutboundGroupAudioMessage) message;
                buffer.putLong(outboundGroupAudioMessage.getUserId());
                buffer.putString(nullTerminate(outboundGroupAudioMessage.getContent()), charsetEncoder);
                buffer.putInt((outboundGroupAudioMessage.getLength()));
                buffer.putInt(outboundGroupAudioMessage.getGroupType());
                break;
			// Any other type sends only the header, the token and the trailer.
			default:
				break;
		}
		buffer.putString(nullTerminate("END"), charsetEncoder);
		// flip sets the limit to the bytes written and the position to 0, so the write sends
		// exactly this frame.
		buffer.flip();
		out.write(buffer);
	}

}
