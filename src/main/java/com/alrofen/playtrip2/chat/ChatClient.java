/*
 * Keeps one Apache MINA connection to ApiUrls.HOST and ApiUrls.PORT for chat, and reports traffic
 * through ordered broadcasts limited to this app's package and App.BROADCAST_PERMISSION. login
 * stores the token and starts connect, whose thread waits, builds a connector with a token-based
 * codec filter and connects; sessionOpened then stores the session and sendHello writes a system
 * message, setting connected once that write completes. send numbers outbound messages and writes
 * them on worker threads, broadcasting OK or ERROR with the sequence number, while inbound user
 * messages are broadcast as JSON. disconnect sets closedByUser, which every reconnect path checks.
 */
package com.alrofen.playtrip2.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alrofen.playtrip2.App;
import com.alrofen.playtrip2.api.ApiUrls;

import org.apache.mina.core.filterchain.DefaultIoFilterChainBuilder;
import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatClient {
	
	private Context context;
	/**
	 * Used only to turn inbound messages into the JSON extra of the broadcast.
	 */
	private Gson gson;

	@SuppressLint("UseSparseArrays")
	public ChatClient(Context ctx) {
		this.context = ctx;
		gson = new GsonBuilder().create();
	}

	/**
	 * Serializes the whole message and broadcasts it with messageType as "type" and the JSON as
	 * "json".
	 */
	private void broadcastInbound(InboundUserMessage msg) {
		// 处理接收到的消息
		String json = gson.toJson(msg);
		Log.d("ChatKit.java","New msg json:"+json);
		Intent intent = new Intent("ChatKit.ACTION_NEW_MSG");
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", msg.messageType);
		intent.putExtra("json", json);
		context.sendOrderedBroadcast(intent, App.BROADCAST_PERMISSION);
	}

	/**
	 * Receivers tell which outbound message the result belongs to by the "seqNum" extra.
	 */
	final void broadcastSendResult(String action,int seqnum){
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("seqNum",seqnum);
		context.sendOrderedBroadcast(intent, App.BROADCAST_PERMISSION);
	}
	
	/**
	 * Set by sessionOpened and read by the hello, send and bye threads.
	 */
	IoSession session;
	
	/**
	 * Always pre-incremented under sendLock, so starting from 1 the first number handed out is 2,
	 * then 3, and so on.
	 */
	private int seqNum=1;
	int clientId = 0;// 开始为0
	int sessionId = -1; //开始为 -1
	String token;

	/**
	 * Becomes true only after the hello write completes; send refuses to write until then, and
	 * sessionClosed clears it.
	 */
	boolean connected = false;
	/**
	 * Set by disconnect and cleared by login; while it is true, no path starts a reconnect.
	 */
	boolean closedByUser=false;
	byte[] stateLock = new byte[0];
	
	/*
	 * 分配 seq num
	 */
	private byte[] sendLock=new byte[0];
	/**
	 * Shares sendLock with send, so numbers from both paths never repeat.
	 */
	public void assignSeqNum(OutboundMessage msg){
		
		synchronized (sendLock) {
			msg.setSeqNum(++seqNum);
		}
		return;
	}

	Thread connectThread;
	/**
	 * The connectThread guard keeps a second attempt from starting while one is still in its
	 * initial wait.
	 */
	private void connect(final boolean firstConnect) {
		if (connectThread != null )
			return;
		connectThread = new Thread() {
			@Override
			public void run() {

				// An interrupt only ends the wait early; the connect attempt still follows.
				if(!firstConnect){
					Log.d("ChatKit.java","Reconnect, not first time, wait 5s...");
					try {
						Thread.sleep(5*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					Log.d("ChatKit.java","Reconnect, First time...wait for UI create and ready.");
					try {
						Thread.sleep(3*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				NioSocketConnector connector = new NioSocketConnector();

				DefaultIoFilterChainBuilder chain = new DefaultIoFilterChainBuilder();

				Map<String, IoFilter> filters = new LinkedHashMap<String, IoFilter>();

				// The codec is built with the current token, so a token passed to login takes
				// effect from the next connection.
				filters.put("codecFilter", new ProtocolCodecFilter(
						new MessageCodecFactory(token)));

				chain.setFilters(filters);
				
				// After 10 seconds without a connection, the future reports failure and the
				// reconnect branch below runs.
				connector.setConnectTimeoutMillis(10 * 1000);
				connector.setFilterChainBuilder(chain);
				connector.setHandler(handler);

				// connect is asynchronous; success shows up later as sessionOpened, while a failure
				// is reported only through the future: then the connector is disposed and, as after a
				// close, a reconnect is started. A connected session's connector is disposed once that
				// session has closed.
				ConnectFuture future = connector.connect(new InetSocketAddress(ApiUrls.HOST, ApiUrls.PORT));// 异步

				// Clearing the guard before blocking lets sessionClosed or a failed attempt start
				// the next connect while this thread still waits.
				connectThread = null;
				if (!future.awaitUninterruptibly().isConnected()) {
					connector.dispose();
					if (!closedByUser)
						connect(false);
				} else {
					future.getSession().getCloseFuture().awaitUninterruptibly();
					connector.dispose();
				}
			}
		};
		connectThread.start();
	}

	
	static int threadSeq=0;
	Thread helloThread;
	/**
	 * Runs once per opened session. Without a session it starts a reconnect instead; a hello not
	 * written within 10 seconds also reconnects unless closedByUser is set, and an interrupt from
	 * disconnect or sessionClosed leaves connected false.
	 */
	final void sendHello() {
		if (helloThread != null ){
			Log.d("ChatKit.java","helloThread is not null! Thread:"+helloThread.getName());
			return;
		}
		
		helloThread = new Thread() {
			@Override
			public void run() {
				
				if(session!=null){

					// The counter is shared with the bye threads and only names threads for the
					// log.
					int seq=threadSeq++;
					setName("Thread:" + seq);
					Log.d("ChatKit.java","Thread start: Thread:" + getName());
					
					OutboundSystemMessage m = new OutboundSystemMessage();
					m.setClientId(clientId);
					m.setFlag(1);
					m.setCode(2);
					m.setSourceId(System.currentTimeMillis());
					
					try {
						if (session.write(m).await(10*1000)) {
							Log.d("ChatKit.java","Hello消息发送成功... Thread:" + getName());
							connected = true;
						}else{
							Log.d("ChatKit.java","Write hello Error! Will reconnect from next sessionClosed():" + getName());
							if(!closedByUser)
								connect(false);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}else{
					if(!closedByUser)
						connect(false);
				}
				
				Log.d("ChatKit.java","Thread end :Thread:" + getName());
				helloThread = null;
			}
		};
		helloThread.start();
	}

	
	/**
	 * A null or empty token throws before any state changes; clearing closedByUser re-enables
	 * reconnects.
	 */
	public void login(String token){
		if(TextUtils.isEmpty(token)){
			throw new RuntimeException("Token should not be null!!!");
		}
		this.token = token;
		closedByUser=false;
		connect(true);
	}
	
	/**
	 * Returns true once the write is handed to a worker thread, not when it is delivered; the
	 * outcome arrives later as a broadcast. A message still at -1 gets the next number here, and
	 * one already numbered by assignSeqNum keeps its own. While not connected it returns false and
	 * broadcasts nothing.
	 */
	public boolean send(final OutboundMessage m) {
		boolean success=false;
		if (connected && session !=null) {
			synchronized (sendLock) {
				if (m.getSeqNum() == -1) {
					++seqNum;
					m.setSeqNum(seqNum);
				}
				new Thread(){
					public void run() {
						int seqnum=m.getSeqNum();
						if(session.write(m).awaitUninterruptibly(10*1000)){
							Log.d("ChatKit.java","发送消成功");
							broadcastSendResult("ChatKit.ACTION_SEND_MSG_OK", seqnum);
						}else{
							Log.d("ChatKit.java","发送消失败");
							broadcastSendResult("ChatKit.ACTION_SEND_MSG_ERROR", seqnum);
						}
					};
				}.start();
				success=true;
			}
		}
		return success;
	}
	
	/**
	 * Writes the bye only while connected, then closes the session either way, which fires
	 * sessionClosed.
	 */
	private void sendBye() {
		if (session!=null){
			new Thread() {
				@Override
				public void run() {
					if (connected) {// 如果网络断了，就直接退出了
						
						int seq=threadSeq++;
						setName("Thread:" + seq);
						Log.d("ChatKit.java","Bye Thread start: Thread:" + getName());
						
						OutboundSystemMessage m = new OutboundSystemMessage();
						m.setClientId(sessionId);
						m.setFlag(1);
						m.setCode(3);
						m.setSourceId(System.currentTimeMillis());
						try {
							if (session.write(m).await(10*1000)) {
								Log.d("ChatKit.java","Write Bye OK, wait for the confime pacakge. Thread:" + getName());
							}else{
								Log.d("ChatKit.java","Write bye Error! Do Nothing:" + getName());
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					session.close(true);
					Log.d("ChatKit.java","Bye Thread end :Thread:" + getName());
				}
			}.start();
		}
	}
	
	public void disconnect() {
		// closedByUser is set before the bye so that the sessionClosed it causes does not
		// reconnect.
		this.closedByUser=true;
		sendBye(); // 这个消息就不等他回执包了，断网了就算了
		if(helloThread!=null){
			helloThread.interrupt();
		}
	}

	IoHandlerAdapter handler = new IoHandlerAdapter() {
		@Override
		public void exceptionCaught(IoSession session, Throwable cause) {
			cause.printStackTrace();

			Log.d("ChatKit.java","发生错误："+cause.getMessage());
		}

		@Override
		public void messageReceived(IoSession session, Object message) {
			Log.d("ChatKit.java","收到消息："+message);
			if(message instanceof InboundUserMessage){
				broadcastInbound((InboundUserMessage) message);
				// 收到服务器的消息...
				if (message instanceof InboundAudioMessage) {
					Log.d("ChatKit.java","收到服务器Audio消息...");
				} else if (message instanceof InboundImageMessage) {
					Log.d("ChatKit.java","收到服务器Image消息...");
				} else if (message instanceof InboundTextMessage) {
					Log.d("ChatKit.java","收到服务器Text消息...");
				}else if(message instanceof InboundGroupAudioMessage){
					Log.d("ChatKit.java","收到服务器Group Audio消息...");
				} else if(message instanceof InboundGroupImageMessage){
					Log.d("ChatKit.java","收到服务器Group Image消息...");
				} else if(message instanceof InboundGroupTextMessage){
					Log.d("ChatKit.java","收到服务器Group Text消息...");
				}
				else {
					Log.d("ChatKit.java","未知消息类型 InboundUserMessage："+message);
				}
			}else{
				Log.d("ChatKit.java","未知消息类型 Object："+message);
			}
		}

		@Override
		public void sessionClosed(IoSession closedSession) {
			Log.d("ChatKit.java", "sessionClosed:" + session);
			
			synchronized (stateLock) {
				connected=false;
			}
			if(helloThread!=null){
				helloThread.interrupt();
			}
			
			if(!closedByUser)
				connect(false);
		}

		@Override
		public void sessionOpened(IoSession session) {
			Log.d("ChatKit.java", "sessionOpened:" + session);
			ChatClient.this.session=session;

			//第一件事... 发送hello
			sendHello();
		}
	};
	
}
