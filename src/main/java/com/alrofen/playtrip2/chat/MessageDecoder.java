/*
 * Turns bytes from the server into ChatMessage objects, one frame at a time. A frame is a 16-byte
 * header of type, time and sequence number, then a body laid out by the type, then the trailer
 * "END" closed by 0x00. decode keeps unread bytes in the session attribute "BUFFER" and calls
 * doDecode while it returns true. A false return rewinds to the frame start, so a partial frame
 * waits for more data. skipFrame drops frames of unknown type or bad text by scanning to the
 * trailer.
 */
package com.alrofen.playtrip2.chat;

import android.util.Log;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class MessageDecoder extends CumulativeProtocolDecoder
{
	/**
	 * One CharsetDecoder serves every string read, across all sessions that use this decoder
	 * instance.
	 */
	private final CharsetDecoder charsetDecoder = Charset.forName("UTF-8").newDecoder();
	
	@Override
	public void dispose(IoSession session)
	{
		Log.i("Decoder.java","#########Decoder disposed#########");
	}
	
	/**
	 * Puts all of fromBuffer into toBuffer; either caught exception yields false, and decode then
	 * merges both into a fresh buffer instead.
	 */
	private boolean appendBuffer(IoBuffer fromBuffer, IoBuffer toBuffer)
	{
		try
		{
			toBuffer.put(fromBuffer);
			return true;
		}
		catch (IllegalStateException e)
		{
		}
		catch (IndexOutOfBoundsException e)
		{
		}
		
		return false;
	}
	
	/**
	 * Consumes the rest of a frame that cannot be decoded, up to and including the "END" closing it;
	 * false while that trailer has not arrived yet.
	 */
	private static boolean skipFrame(IoBuffer in)
	{
		// matched counts the bytes of "END" plus its 0x00 seen in a row; reaching 4 ends the scan.
		for (int matched = 0; matched < 4; )
		{
			if (!in.hasRemaining())
				return false;
			byte b = in.get();
			// On a mismatch an 'E' restarts the match at 1 instead of 0, so "EEND\0" still ends
			// the scan: E gives 1, E gives 1, N gives 2, D gives 3, 0x00 gives 4.
			matched = b == "END\0".charAt(matched) ? matched + 1 : b == 'E' ? 1 : 0;
		}
		return true;
	}
	
	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
	{
		// A number read past the end of the data throws and lands in the catch, returning false so
		// decode rewinds and waits for more bytes. A string read stops at the end of the data
		// without throwing, so a frame counts only once the 0x00 closing its trailer has been read.
		try
		{
			Log.d("Decoder.java", "#############encode############");
			ChatMessage message = null;
			String messageEnd = null;
			// The header is read before the type is checked; a frame of an unknown type is then
			// skipped up to its "END".
			int messageType = in.getInt();
			long gmtTime = in.getLong();
			int seqNum = in.getInt();
			switch (messageType)
			{
				// Type 1 body: an int code, a long sourceId, then a NUL-terminated UTF-8 text.
				case 1:
					Log.d("Decoder.java", "SystemMessage");
					message = new SystemMessage();
					message.setSeqNum(seqNum);
					message.setGmtTime(gmtTime);
					((SystemMessage) message).setCode(in.getInt());
					((SystemMessage) message).setSourceId(in.getLong());
					((SystemMessage) message).setText(in.getString(charsetDecoder));
					// A frame whose trailer is not "END" is dropped: its bytes are consumed and
					// nothing is written.
					messageEnd = in.getString(charsetDecoder);
					if (messageEnd.equals("END"))
						break;
					message = null;
					break;
				// Types 2 and 3 share one body layout: a long userId, then userName, avatar and
				// content strings; only the class created differs.
				case 2:
					Log.d("Decoder.java", "TextMessage");
					message = new InboundTextMessage();
					message.setSeqNum(seqNum);
					message.setGmtTime(gmtTime);
					((InboundTextMessage)message).setUserId(in.getLong());
					((InboundTextMessage) message).setUserName(in.getString(charsetDecoder));
					((InboundTextMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundTextMessage) message).setContent(in.getString(charsetDecoder));
					messageEnd = in.getString(charsetDecoder);
					if (messageEnd.equals("END"))
						break;
					message = null;
					break;
				case 3:
					Log.d("Decoder.java", "ImageMessage");
					message = new InboundImageMessage();
					message.setSeqNum(seqNum);
					message.setGmtTime(gmtTime);
					((InboundImageMessage)message).setUserId(in.getLong());
					((InboundImageMessage) message).setUserName(in.getString(charsetDecoder));
					((InboundImageMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundImageMessage) message).setContent(in.getString(charsetDecoder));
					messageEnd = in.getString(charsetDecoder);
					if (messageEnd.equals("END"))
						break;
					message = null;
					break;
				// Type 4 adds an int length after content.
				case 4:
					Log.d("Decoder.java", "AudioMessage");
					message = new InboundAudioMessage();
					message.setSeqNum(seqNum);
					message.setGmtTime(gmtTime);
					((InboundAudioMessage)message).setUserId(in.getLong());
					((InboundAudioMessage) message).setUserName(in.getString(charsetDecoder));
					((InboundAudioMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundAudioMessage) message).setContent(in.getString(charsetDecoder));
                    ((InboundAudioMessage) message).setLength(in.getInt());
					messageEnd = in.getString(charsetDecoder);
					if (messageEnd.equals("END"))
						break;
					message = null;
					break;
                // Types 5 and 6 take the type 2 layout plus an int groupType.
                case 5:
                    Log.d("Decoder.java", "TextMessage");
                    message = new InboundGroupTextMessage();
                    message.setSeqNum(seqNum);
                    message.setGmtTime(gmtTime);
                    ((InboundGroupTextMessage)message).setUserId(in.getLong());
                    ((InboundGroupTextMessage) message).setUserName(in.getString(charsetDecoder));
                    ((InboundGroupTextMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundGroupTextMessage) message).setContent(in.getString(charsetDecoder));
                    ((InboundGroupTextMessage) message).setGroupType(in.getInt());
                    messageEnd = in.getString(charsetDecoder);
                    if (messageEnd.equals("END"))
                        break;
                    message = null;
                    break;
                case 6:
                    Log.d("Decoder.java", "ImageMessage");
                    message = new InboundGroupImageMessage();
                    message.setSeqNum(seqNum);
                    message.setGmtTime(gmtTime);
                    ((InboundGroupImageMessage)message).setUserId(in.getLong());
                    ((InboundGroupImageMessage) message).setUserName(in.getString(charsetDecoder));
                    ((InboundGroupImageMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundGroupImageMessage) message).setContent(in.getString(charsetDecoder));
                    ((InboundGroupImageMessage) message).setGroupType(in.getInt());
                    messageEnd = in.getString(charsetDecoder);
                    if (messageEnd.equals("END"))
                        break;
                    message = null;
                    break;
				// Type 7 reads length and then groupType, the order in which the encoder writes
				// them.
				case 7:
					Log.d("Decoder.java", "AudioMessage");
					message = new InboundGroupAudioMessage();
					message.setSeqNum(seqNum);
					message.setGmtTime(gmtTime);
					((InboundGroupAudioMessage)message).setUserId(in.getLong());
					((InboundGroupAudioMessage) message).setUserName(in.getString(charsetDecoder));
					((InboundGroupAudioMessage) message).setAvatar(in.getString(charsetDecoder));
                    ((InboundGroupAudioMessage) message).setContent(in.getString(charsetDecoder));
                    ((InboundGroupAudioMessage) message).setLength(in.getInt());
                    ((InboundGroupAudioMessage) message).setGroupType(in.getInt());
					messageEnd = in.getString(charsetDecoder);
					if (messageEnd.equals("END"))
						break;
					message = null;
					break;
				default:
					// The header is already consumed, but a false from skipFrame makes decode
					// rewind to before it, so the frame is rescanned from its header when more
					// bytes arrive.
					return skipFrame(in);
			}
			// Example: a trailer read whole leaves the position just past its 0x00, so that byte
			// is 0 and the frame counts; if the data stopped after "EN", messageEnd is "EN", the
			// last byte read is 'N' and complete is false. An empty trailer never counts.
			boolean complete = !messageEnd.isEmpty() && in.get(in.position() - 1) == 0;
			if (message != null && complete)
			{
				out.write(message);
			}
			// True once a whole frame was consumed, written or dropped, which tells decode that
			// another frame may follow.
			return complete;
		}
		catch (CharacterCodingException e)
		{
			// A string that is not UTF-8 cannot be read, so its frame is dropped.
			e.printStackTrace();
			return skipFrame(in);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Stands in for the cumulative decoder's own decode. The stored buffer is always left in write
	 * mode, its position after the last kept byte, so new bytes can be put after it and a flip
	 * makes it readable.
	 */
	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
	{
		// Only transports that can split data keep bytes between reads.
		if (session.getTransportMetadata().hasFragmentation())
		{
			IoBuffer inputBuffer = in;
			IoBuffer buffer = (IoBuffer) session.getAttribute("BUFFER");
			boolean usesSessionBuffer = false;
			
			if (buffer != null)
			{
				// A buffer that can't grow isn't appended to; usesSessionBuffer stays false and
				// the merge below runs.
				if (buffer.isAutoExpand())
				{
					usesSessionBuffer = appendBuffer(in, buffer);
				}
				
				if (usesSessionBuffer)
				{
					buffer.flip();
					inputBuffer = buffer;
				}
				else
				{
					// Could not append in place: merge both into a fresh session buffer
					buffer.flip();
					// Sized for both parts exactly and growing later through auto-expand; it keeps
					// the old byte order so numbers read the same.
					IoBuffer newBuffer = IoBuffer.allocate(buffer.remaining() + in.remaining()).setAutoExpand(true);
					newBuffer.order(buffer.order());
					newBuffer.put(buffer);
					newBuffer.put(in);
					newBuffer.flip();
					inputBuffer = newBuffer;
					buffer = newBuffer;
					session.setAttribute("BUFFER", newBuffer);
					usesSessionBuffer = true;
				}
			}
			else
			{
				// With nothing stored, in is read directly; since usesSessionBuffer is false,
				// leftover bytes are copied to a new buffer below.
				buffer = in;
			}

			do
			{
				int posBeforeDecode = inputBuffer.position();
				// A false return leaves the position wherever reading stopped; restoring
				// posBeforeDecode keeps the unfinished frame whole for the next read.
				if (!doDecode(session, inputBuffer, out))
				{
					inputBuffer.position(posBeforeDecode);
					break;
				}
				// True without consuming bytes would run doDecode on the same bytes forever.
				if (inputBuffer.position() == posBeforeDecode)
				{
					throw new IllegalStateException("doDecode() can't return true when buffer is not consumed.");
				}
			}
			while (inputBuffer.hasRemaining());
			
			if (inputBuffer.hasRemaining())
			{
				if (usesSessionBuffer && buffer.isAutoExpand())
				{
					// compact moves the unread bytes to the start and leaves the position after
					// them.
					buffer.compact();
				}
				else
				{
					IoBuffer newBuffer = IoBuffer.allocate(inputBuffer.capacity()).setAutoExpand(true);
					newBuffer.order(inputBuffer.order());
					// put leaves the copy in write mode, as compact does.
					newBuffer.put(inputBuffer);
					session.setAttribute("BUFFER", newBuffer);
				}
			}
			else
			{
				if (usesSessionBuffer)
				{
					// Every byte was used, so the stored buffer that was read is dropped.
					session.removeAttribute("BUFFER");
				}
			}
		}
		else
		{
			// One doDecode call per arrival here, with no bytes kept between arrivals.
			this.doDecode(session, in, out);
		}
	}
	
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
	{
		Log.i("Decoder.java", "#########Decode Finished#########");
	}

}
