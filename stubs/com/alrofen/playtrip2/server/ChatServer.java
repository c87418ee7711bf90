// Stands in for the PlayTrip2 chat socket server (ApiUrls.HOST:PORT), on Apache Mina: it reads the
// frames the app's MessageEncoder writes, stores each message for the chat-log routes and relays it
// in the layout the app's MessageDecoder reads (big-endian numbers, NUL-terminated UTF-8 strings);
// recipients whose chat is not online get a push instead.
package com.alrofen.playtrip2.server;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ChatServer extends IoHandlerAdapter implements ProtocolCodecFactory {
	static final String[] TYPES = { "TEXT", "IMAGE", "AUDIO" };

	/**
	 * A frame either way. From the client: type, token, then code and id (sourceId) for type 1, or
	 * id (recipient userId or chatroomId), content, length and groupType. To the client: type, time,
	 * id (the sender), name, avatar, content, length and groupType (1 trip chatroom, 2 group).
	 */
	static class Frame {
		int type, code, length, groupType;
		long id, time;
		String token, name, avatar, content;
	}

	private final State state;
	private final NioSocketAcceptor acceptor = new NioSocketAcceptor();
	/** userId -> the connections that said hello; guarded by the state lock. */
	private final Map<Long, Set<IoSession>> online = new HashMap<Long, Set<IoSession>>();

	ChatServer(State state, int port) throws IOException {
		this.state = state;
		acceptor.setReuseAddress(true);
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(this));
		acceptor.setHandler(this);
		acceptor.bind(new InetSocketAddress("127.0.0.1", port));
	}

	void stop() {
		acceptor.unbind();
		acceptor.dispose(true);
	}

	@Override
	public void messageReceived(IoSession session, Object message) {
		Frame f = (Frame) message;
		synchronized (state) {
			State.Member me = state.byToken(f.token);
			if (me == null) {
				session.closeNow();
				return;
			}
			if (f.type == 1) {
				if (f.code == 2) {
					session.setAttribute("userId", me.userId);
					Set<IoSession> set = online.get(me.userId);
					if (set == null)
						online.put(me.userId, set = new HashSet<IoSession>());
					set.add(session);
				} else if (f.code == 3) {
					drop(session);
					session.closeOnFlush();
				}
				return;
			}
			boolean group = f.type >= 5;
			List<Long> to = group ? state.room(f.id) : Collections.singletonList(f.id);
			if (group ? to == null || !to.contains(me.userId) : state.member(f.id) == null)
				return;
			State.Msg m = state.addMessage(me.userId, f.id, group, TYPES[(f.type - 2) % 3], f.content, f.length);
			Frame out = new Frame();
			out.type = f.type;
			out.time = m.time;
			out.id = me.userId;
			out.name = me.name;
			out.avatar = me.avatar;
			out.content = f.content;
			out.length = f.length;
			out.groupType = f.id == state.tripChatroom ? 1 : 2;
			List<Long> offline = new ArrayList<Long>();
			for (Long userId : to) {
				Set<IoSession> set = online.get(userId);
				if (set == null)
					offline.add(userId);
				else if (userId != me.userId)
					for (IoSession s : set)
						s.write(out);
			}
			state.push(offline, group ? "NEW_GROUP_MSG" : "NEW_MSG", me, f.content);
		}
	}

	@Override
	public void sessionClosed(IoSession session) {
		synchronized (state) {
			drop(session);
		}
	}

	@Override
	public void exceptionCaught(IoSession session, Throwable cause) {
		session.closeNow();
	}

	private void drop(IoSession session) {
		Long userId = (Long) session.removeAttribute("userId");
		Set<IoSession> set = userId == null ? null : online.get(userId);
		if (set != null && set.remove(session) && set.isEmpty())
			online.remove(userId);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return new ProtocolEncoderAdapter() {
			@Override
			public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
				Frame f = (Frame) message;
				IoBuffer b = IoBuffer.allocate(256).setAutoExpand(true);
				b.putInt(f.type).putLong(f.time).putInt(0).putLong(f.id);
				putString(b, f.name);
				putString(b, f.avatar);
				putString(b, f.content);
				if (f.type == 4 || f.type == 7)
					b.putInt(f.length);
				if (f.type >= 5)
					b.putInt(f.groupType);
				putString(b, "END");
				out.write(b.flip());
			}
		};
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return new CumulativeProtocolDecoder() {
			@Override
			protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
				int start = in.position();
				try {
					Frame f = new Frame();
					f.type = in.getInt();
					in.getInt(); // seqNum
					f.token = getString(in);
					if (f.type == 1) {
						f.code = in.getInt();
						f.id = in.getLong();
					} else if (f.type >= 2 && f.type <= 7) {
						f.id = in.getLong();
						f.content = getString(in);
						if (f.type == 4 || f.type == 7)
							f.length = in.getInt();
						if (f.type >= 5)
							f.groupType = in.getInt();
					} else
						throw new ProtocolDecoderException("unknown frame type " + f.type);
					if (!"END".equals(getString(in)))
						throw new ProtocolDecoderException("frame without END");
					out.write(f);
					return true;
				} catch (BufferUnderflowException e) {
					in.position(start);
					return false;
				}
			}
		};
	}

	static void putString(IoBuffer b, String s) {
		b.put((s == null ? "" : s.replace("\0", "")).getBytes(StandardCharsets.UTF_8)).put((byte) 0);
	}

	/** A NUL-terminated UTF-8 string; underflows until the NUL has arrived. */
	static String getString(IoBuffer in) {
		for (int i = in.position(); i < in.limit(); i++)
			if (in.get(i) == 0) {
				byte[] bytes = new byte[i - in.position()];
				in.get(bytes);
				in.get();
				return new String(bytes, StandardCharsets.UTF_8);
			}
		throw new BufferUnderflowException();
	}
}
