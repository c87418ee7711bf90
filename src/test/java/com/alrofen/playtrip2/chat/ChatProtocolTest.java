/*
 * Tests the chat wire format in both directions and ChatClient's reconnect. frame builds the
 * expected bytes field by field. encode runs MessageEncoder with the token "tok" on a Mina codec
 * session and returns the single buffer it queues. The decoder tests feed frames one byte at a
 * time, all at once, and mixed with bad frames. Each decoded object is compared to DECODED as a
 * Gson JSON tree, so key order does not matter. The last test stops the backend before the
 * client's first login and starts it again so the client has to retry.
 */
package com.alrofen.playtrip2.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alrofen.playtrip2.BackendTest;
import com.alrofen.playtrip2.server.BackendServer;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

/** The chat frames both ways, and ChatClient's connect retry. */
public class ChatProtocolTest extends BackendTest {

    /** A frame: Integer as int32, Long as int64, String as UTF-8 then 0x00 (big-endian, as Mina writes). */
    private static byte[] frame(Object... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object f : fields) {
            // ByteBuffer writes big-endian by default. Anything other than Integer or Long is
            // written as its string plus a 0x00, so "" is a single zero byte. For example,
            // frame(1, -1, "tok") is 4 + 4 + 4 = 12 bytes.
            byte[] b = f instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer) f).array()
                    : f instanceof Long ? ByteBuffer.allocate(8).putLong((Long) f).array()
                    : (f + "\0").getBytes(StandardCharsets.UTF_8);
            out.write(b, 0, b.length);
        }
        return out.toByteArray();
    }

    private static ProtocolCodecSession tcpSession() {
        ProtocolCodecSession s = new ProtocolCodecSession();
        // The session is marked as a connection-based transport with fragmentation, a stream on
        // which one frame can arrive in pieces.
        s.setTransportMetadata(new DefaultTransportMetadata("test", "tcp", false, true,
                InetSocketAddress.class, IoSessionConfig.class, Object.class));
        return s;
    }

    private static byte[] encode(OutboundMessage m, int seq) throws Exception {
        ProtocolCodecSession s = tcpSession();
        // The sequence number must be set before encoding, because it is the second field of the
        // frame.
        m.setSeqNum(seq);
        new MessageEncoder("tok").encode(s, m, s.getEncoderOutput());
        // Only the first queued buffer is read, so each message is expected to encode into one
        // buffer.
        IoBuffer b = (IoBuffer) s.getEncoderOutputQueue().poll();
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        return bytes;
    }

    @Test
    public void encoderWritesEveryType() throws Exception {
        OutboundSystemMessage hello = new OutboundSystemMessage();
        hello.setCode(2);
        hello.setSourceId(123L);
        // A system message has type, sequence number, token, then code as int32 and source id as
        // int64, and ends with "END".
        assertArrayEquals(frame(1, -1, "tok", 2, 123L, "END"), encode(hello, -1));
        OutboundTextMessage text = new OutboundTextMessage();
        text.setUserId(1002);
        text.setContent("你好");
        // The user id is set as an int but written as int64.
        assertArrayEquals(frame(2, 5, "tok", 1002L, "你好", "END"), encode(text, 5));
        OutboundImageMessage image = new OutboundImageMessage();
        image.setUserId(1002);
        image.setContent("a.jpg");
        assertArrayEquals(frame(3, 6, "tok", 1002L, "a.jpg", "END"), encode(image, 6));
        OutboundAudioMessage audio = new OutboundAudioMessage();
        audio.setUserId(1002);
        audio.setContent("a.amr");
        audio.setLength(3);
        assertArrayEquals(frame(4, 7, "tok", 1002L, "a.amr", 3, "END"), encode(audio, 7));
        OutboundGroupTextMessage groupText = new OutboundGroupTextMessage();
        groupText.setUserId(501);
        groupText.setContent("集合");
        groupText.setGroupType(2);
        assertArrayEquals(frame(5, 8, "tok", 501L, "集合", 2, "END"), encode(groupText, 8));
        OutboundGroupImageMessage groupImage = new OutboundGroupImageMessage();
        groupImage.setUserId(500);
        groupImage.setGroupType(1);
        assertArrayEquals(frame(6, 9, "tok", 500L, "", 1, "END"), encode(groupImage, 9)); // null content
        OutboundGroupAudioMessage groupAudio = new OutboundGroupAudioMessage();
        groupAudio.setUserId(501);
        groupAudio.setContent("b.amr");
        groupAudio.setLength(4);
        groupAudio.setGroupType(2);
        // In a group audio frame the length comes before the group type.
        assertArrayEquals(frame(7, 10, "tok", 501L, "b.amr", 4, 2, "END"), encode(groupAudio, 10));
    }

    /**
     * Each inbound frame has type as int32, time as int64 and sequence number as int32. The
     * type-specific fields follow, and "END" closes it.
     */
    private static final byte[][] INBOUND = {
            frame(1, 1000L, 0, 3, 77L, "再见", "END"),
            frame(2, 1001L, 0, 1002L, "张丽", "a.png", "你好", "END"),
            frame(3, 1002L, 0, 1002L, "张丽", "a.png", "b.jpg", "END"),
            frame(4, 1003L, 0, 1002L, "张丽", "", "c.amr", 3, "END"),
            frame(5, 1004L, 0, 1003L, "张小明", "", "集合", 2, "END"),
            frame(6, 1005L, 0, 1004L, "李强", "d.png", "e.jpg", 1, "END"),
            frame(7, 1006L, 0, 1004L, "李强", "d.png", "f.amr", 5, 1, "END") };

    /** What each frame decodes to, as ChatClient hands it on (Gson). */
    private static final String[] DECODED = {
            "{messageType:1,gmtTime:1000,seqNum:0,code:3,sourceId:77,text:'再见'}",
            "{messageType:2,gmtTime:1001,seqNum:0,userId:1002,userName:'张丽',avatar:'a.png',content:'你好'}",
            "{messageType:3,gmtTime:1002,seqNum:0,userId:1002,userName:'张丽',avatar:'a.png',content:'b.jpg'}",
            "{messageType:4,gmtTime:1003,seqNum:0,userId:1002,userName:'张丽',avatar:'',content:'c.amr',length:3}",
            "{messageType:5,gmtTime:1004,seqNum:0,userId:1003,userName:'张小明',avatar:'',content:'集合',groupType:2}",
            "{messageType:6,gmtTime:1005,seqNum:0,userId:1004,userName:'李强',avatar:'d.png',content:'e.jpg',groupType:1}",
            "{messageType:7,gmtTime:1006,seqNum:0,userId:1004,userName:'李强',avatar:'d.png',content:'f.amr',length:5,groupType:1}" };

    /**
     * Every type, fed one byte per read: each frame comes out once its last byte (the 0x00 after
     * "END") has arrived, not before, and the following frames stay aligned.
     */
    @Test
    public void decoderReadsEveryTypeAcrossReads() throws Exception {
        ProtocolCodecSession s = tcpSession();
        MessageDecoder decoder = new MessageDecoder();
        Queue<Object> out = s.getDecoderOutputQueue();
        for (int f = 0; f < INBOUND.length; f++) {
            for (int i = 0; i < INBOUND[f].length; i++) {
                // Checked before every byte, this proves that no frame appears before its last
                // byte and that the previous frame left nothing extra.
                assertEquals(0, out.size());
                decoder.decode(s, IoBuffer.wrap(new byte[] { INBOUND[f][i] }), s.getDecoderOutput());
            }
            // parseString reads DECODED's single quotes and unquoted keys leniently.
            assertEquals(JsonParser.parseString(DECODED[f]), JsonParser.parseString(new Gson().toJson(out.poll())));
        }

        ByteArrayOutputStream all = new ByteArrayOutputStream(); // all frames in one read
        for (byte[] f : INBOUND)
            all.write(f, 0, f.length);
        // The same decoder then gets all seven frames in one read and must emit seven objects.
        decoder.decode(s, IoBuffer.wrap(all.toByteArray()), s.getDecoderOutput());
        assertEquals(INBOUND.length, out.size());
    }

    /**
     * A frame of an unknown type, one whose trailer is not "END" and one that is not UTF-8 are
     * dropped, in one read or byte by byte, and the frame after them still comes out.
     */
    @Test
    public void decoderDropsFramesItCannotRead() throws Exception {
        ByteArrayOutputStream bad = new ByteArrayOutputStream();
        // The bad frames are type 9 with an unknown type, a type-2 frame whose trailer is "EDN",
        // and a type-2 frame whose content is byte 0xff followed by "END".
        bad.write(frame(9, 1000L, 0, "?", "END"));
        bad.write(frame(2, 1001L, 0, 1002L, "张丽", "a.png", "你好", "EDN"));
        bad.write(frame(2, 1001L, 0, 1002L, "张丽", "a.png"));
        bad.write(new byte[] { (byte) 0xff, 0 });
        bad.write(frame("END"));
        bad.write(INBOUND[1]);
        byte[] bytes = bad.toByteArray();
        ProtocolCodecSession s = tcpSession();
        MessageDecoder decoder = new MessageDecoder();
        // The same bytes go through one decoder twice, first whole and then byte by byte. Each
        // pass must emit only the valid frame, two objects in all.
        decoder.decode(s, IoBuffer.wrap(bytes), s.getDecoderOutput());
        for (byte b : bytes)
            decoder.decode(s, IoBuffer.wrap(new byte[] { b }), s.getDecoderOutput());
        for (int i = 0; i < 2; i++)
            assertEquals(JsonParser.parseString(DECODED[1]), JsonParser.parseString(new Gson().toJson(s.getDecoderOutputQueue().poll())));
        assertEquals(0, s.getDecoderOutputQueue().size());
    }

    /** With the chat server down at the first connect, the client tries again and gets in once it is up. */
    @Test
    public void clientRetriesAfterFailedConnect() throws Exception {
        // With the chat server down, the first connect attempt fails.
        server.stop();
        ChatClient client = new ChatClient(app);
        try {
            client.login("token-of-before");
            Thread first = client.connectThread;
            // A new connectThread replacing the first one shows that a retry is pending.
            await(() -> client.connectThread != null && client.connectThread != first); // failed, retry pending
            server = BackendServer.start(8080, 8866);
            // The second login uses a token issued by the restarted backend through passcode
            // login.
            client.login(get("/api/account/q/login?passcode=475610", null).get("accessToken").getAsString());
            awaitOnline(1002);
            await(() -> client.connected);
        } finally {
            // disconnect runs in finally so that the client's connection does not outlive the
            // test.
            client.disconnect();
        }
    }
}
