package com.alrofen.playtrip2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.ChatLog;
import com.alrofen.playtrip2.bean.ChatMsg;
import com.alrofen.playtrip2.bean.FaceIcon;
import com.alrofen.playtrip2.bean.GroupChatLog;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.chat.InboundAudioMessage;
import com.alrofen.playtrip2.chat.InboundGroupAudioMessage;
import com.alrofen.playtrip2.chat.InboundGroupImageMessage;
import com.alrofen.playtrip2.chat.InboundGroupTextMessage;
import com.alrofen.playtrip2.chat.InboundImageMessage;
import com.alrofen.playtrip2.chat.InboundTextMessage;
import com.alrofen.playtrip2.chat.OutboundAudioMessage;
import com.alrofen.playtrip2.chat.OutboundGroupAudioMessage;
import com.alrofen.playtrip2.chat.OutboundGroupImageMessage;
import com.alrofen.playtrip2.chat.OutboundGroupTextMessage;
import com.alrofen.playtrip2.chat.OutboundImageMessage;
import com.alrofen.playtrip2.chat.OutboundMessage;
import com.alrofen.playtrip2.chat.OutboundTextMessage;
import com.alrofen.playtrip2.network.RequestListener;
import com.alrofen.playtrip2.network.RequestListenerAdapter;
import com.alrofen.playtrip2.network.RequestTask;
import com.alrofen.playtrip2.network.parser.ChatLogsResponse;
import com.alrofen.playtrip2.network.parser.GroupChatLogsResponse;
import com.alrofen.playtrip2.network.parser.UploadFileResponse;
import com.alrofen.playtrip2.utils.AudioUtils;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;
import com.alrofen.playtrip2.utils.FileCache;
import com.alrofen.playtrip2.utils.ImagePicker;
import com.alrofen.playtrip2.utils.ResponseHandler;
import com.alrofen.playtrip2.utils.VibrateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class ChatActivity extends Activity implements AdapterView.OnItemClickListener {

	Activity activity;
	Member member;
	boolean isGroup;

	App app;
	private BroadcastReceiver newMsgReceiver;
	private BroadcastReceiver sendStatusReceiver;
	Gson gson;
	Calendar calendar;

	private TextView chatTitle;
	private ImageButton refreshButton;
	private Button memberButton;
	TextView recordInfo;
	private ImageView volumeView;
	private View recordView;
	Button recordButton;
	View recordItem;
	View cancelItem;
	View sendButton;
	View chatFunction;
	private View textModeView;
	private View voiceModeView;
	private View funTelButton;
	private View funSmsButton;

	ListView msgListView;
	EditText inputEdit;
	SwipeRefreshLayout swipeLayout;
	ArrayAdapter<ChatMsg> msgAdapter;

	View faceKeyboard;
	View functionKeyboard;
	private GridView faceGridView;
	private FaceAdapter smallFaceAdapter;
	private BigFaceAdapter bigFaceAdapter;

	private MediaRecorder recorder;
	MediaPlayer mediaPlayer;
	ChatMsg playingMsg;
	Handler handler;

	private int smallFaceColumns;
	private int bigFaceColumns;

	private int minRecordSeconds = 1; // 至少录N秒钟
	/**
	 * This is the hard limit for one voice clip. The volume poll ends the recording once elapsed
	 * time reaches it.
	 */
	float recordDurationMs = 60000.0f; // 60 seconds
	long recordStartTime;
	/**
	 * This is the interval between volume icon updates and checks of the time limit.
	 */
	long amplitudePollMs = 200;

	private File cameraPhotoFile;
	private String recordPath;
	private String pendingImagePath;
	private String avatar;
	private long lastMsgId = 0;
	RequestTask historyRequest;
	int pageIndex = 0;
	private int pageSize = 20;

	boolean isRecording = false;
	boolean cancelRecord = false;
	boolean firstLoad = true;
	int cancelThreshold;

	/**
	 * This resets the record panel to its non-cancel look and starts the recorder.
	 */
	final void onRecordPressed() {
		recordButton
				.setBackgroundResource(R.drawable.record_button_pressed);
		recordButton.setText("松开 结束");
		recordInfo.setText("手指上滑，取消发送");
		recordInfo.setBackgroundResource(0);
		cancelItem.setVisibility(View.INVISIBLE);
		recordItem.setVisibility(View.VISIBLE);
		recordView.setVisibility(View.VISIBLE);

		cancelRecord = false;

		// The start time and the volume poll are set only when the recorder really runs. Otherwise
		// isRecording stays false and no poll is queued.
		if (startRecorder()) {
			recordStartTime = System.currentTimeMillis();
			handler.sendEmptyMessageDelayed(0, amplitudePollMs);
		}
	}

	/**
	 * This ends a recording and sends it, unless it was cancelled by sliding up or was shorter
	 * than minRecordSeconds.
	 */
	final void onRecordReleased() {
		// When the 60 s limit fires, the handler runs this method and hides the record view. The
		// later ACTION_UP then finds the view hidden and returns, so the clip is not stopped or
		// sent twice.
		if (recordView.getVisibility() != View.VISIBLE) // 已在60秒时结束
			return;
		recordView.setVisibility(View.GONE);

		stopRecorder();

		recordButton.setBackgroundResource(R.drawable.record_button_normal);
		recordButton.setText("按住 说话");

		if (cancelRecord) {
			DialogUtils.showToastReplacing(activity, "语音消息已取消",
					Toast.LENGTH_SHORT, true);
		} else {
			long duration = System.currentTimeMillis() - recordStartTime;
			// minRecordSeconds * 1000 is 1000 ms here. A shorter press is dropped with a toast and
			// nothing is uploaded.
			if (duration < minRecordSeconds * 1000) {
				DialogUtils.showToastReplacing(activity, "语音太短，取消发送",
						Toast.LENGTH_SHORT, true);
			} else {
				sendVoice();
			}
		}
	}

	/**
	 * This stops and hides the recording without sending anything.
	 */
	final void onRecordCancelled() {
		recordView.setVisibility(View.GONE);

		stopRecorder();

		recordButton.setBackgroundResource(R.drawable.record_button_normal);
		recordButton.setText("按住 说话");
	}

	final void updateVolumeIcon() {
		// A poll can still arrive after the recorder was released.
		if (recorder == null)
			return;
		int max = recorder.getMaxAmplitude();
		// getMaxAmplitude returns the peak since its last call, 0 to 32767, so the level falls in
		// 0..6, one per icon. For example, 16384 * 7 / 32768 = 3. The product stays well inside
		// int range (32767 * 7 = 229369).
		int level = max * 7 / 32768;
		switch (level) {
		case 0:
			volumeView.setImageResource(R.drawable.val_0);
			break;
		case 1:
			volumeView.setImageResource(R.drawable.val_1);
			break;

		case 2:
			volumeView.setImageResource(R.drawable.val_2);
			break;

		case 3:
			volumeView.setImageResource(R.drawable.val_3);
			break;
		case 4:
			volumeView.setImageResource(R.drawable.val_4);
			break;
		case 5:
			volumeView.setImageResource(R.drawable.val_5);
			break;
		case 6:
			volumeView.setImageResource(R.drawable.val_6);
			break;
		default:
			break;
		}

	}

	private boolean startRecorder() {
		recordPath = FileCache.getInstance().getDataFilePathWithExt(
				String.valueOf(System.currentTimeMillis()), "amr");

		// Without a path there is nowhere to write the clip, so recording is refused.
		if (TextUtils.isEmpty(recordPath)) {
			return false;
		}

		// A recorder left from an earlier press is released so the microphone is free.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}

		// MediaRecorder needs this order: source, then output format, then output file and
		// encoder, then prepare and start. Another order throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
			}
		});
		recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setOutputFile(recordPath);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		isRecording = true;
		return true;
	}

	private void stopRecorder() {
		if (recorder != null) {
			try {
				// stop() throws when no audio data was captured, e.g. right after start. The
				// recorder is released in every case.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recorder.release();
			}
			recorder = null;
		}
		// Clearing the flag ends the volume poll loop at its next tick.
		isRecording = false;
	}

	final void releasePlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	final void scrollToBottomDelayed() {
		// Scrolling is deferred 100 ms so it runs after the panel or keyboard change just made.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	void sendMessage(ChatMsg msg, boolean resending) {
		OutboundMessage outMsg;
		if (isGroup) {
			OutboundGroupTextMessage gMsg = new OutboundGroupTextMessage();
			outMsg = gMsg;
			gMsg.setContent(msg.msg);
			// Team chat goes to the trip's chatroom with group type 1. Group chat goes to the
			// chatroom of the user's own member group with group type 2. Incoming messages are
			// matched to this screen by the same two types.
			if (member.userId == ChatHelper.teamChatMember.userId) {
				gMsg.setUserId(app.getTrip().chatroomId);
				gMsg.setGroupType(1);
			} else if (member.userId == ChatHelper.groupChatMember.userId) {
				Member myMember = app.getMemberById(app.getUserId());
				long groupId = myMember.group;
				gMsg.setUserId(app.getMemberGroupById(groupId).chatroomId);
				gMsg.setGroupType(2);
			}
		} else {
			OutboundTextMessage oMsg = new OutboundTextMessage();
			outMsg = oMsg;
			oMsg.setContent(msg.msg);
			oMsg.setUserId(member.userId);
		}
		// The sequence number is copied to the list entry before sending. The send-status
		// broadcast finds the entry by this number to mark it OK or failed.
		app.chatManager.assignSeqNum(outMsg);
		msg.seqNumber = outMsg.getSeqNum();

		boolean suc = app.chatManager.send(outMsg);
		if (suc) {
			msg.status = ChatMsg.STATUS_SENDING;
		} else {
			msg.status = ChatMsg.STATUS_ERROR;
			DialogUtils.showToastReplacing(this,
					"消息发送失败，请稍后再试",
					Toast.LENGTH_SHORT, true);
		}
		// A resent entry gets the current time and is removed and added again. It moves to the
		// bottom instead of appearing twice.
		if (resending) {
			msg.time = System.currentTimeMillis();
			msgAdapter.remove(msg);
		}

		msgAdapter.add(msg);

		msgListView.setSelection(msgAdapter.getCount());
	}

	final void sendLocation(double latitude, double longitude, String address) {
		String content = "loc://" + latitude + ","
				+ longitude + "," + address;
		ChatMsg msg = new ChatMsg(content);
		msg.from = app.getUserId();
		msg.avatar = avatar;
		msg.time = System.currentTimeMillis();
		msg.type = ChatMsg.TYPE_TEXT;

		sendMessage(msg, false);

		if (isGroup) {
			if (member.userId == ChatHelper.teamChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.teamChatMember, address);
			} else if (member.userId == ChatHelper.groupChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.groupChatMember, address);
			}
		} else {
			ChatHelper.updateSessionMessage(activity, member, address);
		}
	}

	void uploadVoice(final ChatMsg msg, boolean resending) {
		// The entry appears at once, holding the local file path, and stays in the sending state.
		// The chat message goes out only after the upload, carrying the server file name instead
		// of the path.
		msg.status = ChatMsg.STATUS_SENDING;

		if (resending) {
			msg.time = System.currentTimeMillis();
			msgAdapter.remove(msg);
		}
		msgAdapter.add(msg);
		msgListView.setSelection(msgAdapter.getCount());

		RequestTask request = RequestTask
				.create(ApiUrls.AUDIO_UPLOAD_URL)
				.addHeader("accessToken", app.getAccessToken())
				.addFileParam("file", msg.msg);
		request.startMultipart(new RequestListenerAdapter() {
			@Override
			public void onStart(RequestTask task) {
				Log.d("ChatActivity.java", "正在上传语音...");
				DialogUtils.showToastReplacing(activity,
						"正在上传语音...",
						Toast.LENGTH_SHORT, true);
			}

			@Override
			public void onSuccess(RequestTask task, String result) {
				Log.d("ChatActivity.java", "上传语音成功");
				UploadFileResponse r = UploadFileResponse.parseJson(result);
				boolean success = ResponseHandler.handleResponseWithDialog(
						activity, r, true);
				if (success) {
					OutboundMessage outMsg = null;
					if (isGroup) {
						OutboundGroupAudioMessage audioMessage = new OutboundGroupAudioMessage();
						outMsg = audioMessage;
						if (member.userId == ChatHelper.teamChatMember.userId) {
							audioMessage.setUserId(app.getTrip().chatroomId);
							audioMessage
									.setGroupType(1);
						} else if (member.userId == ChatHelper.groupChatMember.userId) {
							Member myMember = app.getMemberById(app.getUserId());
							long groupId = myMember.group;
							audioMessage.setUserId(app
									.getMemberGroupById(groupId).chatroomId);
							audioMessage
									.setGroupType(2);
						}

						audioMessage.setContent(r.fileName);
						audioMessage.setLength(msg.length);
					} else {
						OutboundAudioMessage oMsg = new OutboundAudioMessage();
						outMsg = oMsg;
						oMsg.setUserId(member.userId);
						oMsg.setContent(r.fileName);
						oMsg.setLength(msg.length);
					}

					app.chatManager.assignSeqNum(outMsg);
					msg.seqNumber = outMsg.getSeqNum();

					boolean suc = app.chatManager.send(outMsg);
					if (suc) {
						msg.status = ChatMsg.STATUS_SENDING;
					} else {
						msg.status = ChatMsg.STATUS_ERROR;
						DialogUtils
								.showToastReplacing(
										activity,
										"消息发送失败，请稍后再试",
										Toast.LENGTH_SHORT, true);
					}
					msgAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(RequestTask task, String msgOrJson) {
				Log.d("ChatActivity.java", "上传语音失败...:" + msgOrJson);
				// A failed upload means no chat message and no sequence number, so no send-status
				// broadcast will change this entry.
				msg.status = ChatMsg.STATUS_ERROR;
				msgAdapter.notifyDataSetChanged();
			}
		});
	}

	final void uploadImage(final ChatMsg msg, boolean resending) {
		msg.status = ChatMsg.STATUS_SENDING;

		if (resending) {
			msg.time = System.currentTimeMillis();
			msgAdapter.remove(msg);
		}
		msgAdapter.add(msg);
		msgListView.setSelection(msgAdapter.getCount());

		RequestTask request = RequestTask
				.create(ApiUrls.IMAGE_UPLOAD_URL)
				.addHeader("accessToken", app.getAccessToken())
				.addFileParam("file", msg.msg);
		request.startMultipart(new RequestListenerAdapter() {
			@Override
			public void onStart(RequestTask task) {
				Log.d("ChatActivity.java", "正在上传图片...");
				DialogUtils.showToastReplacing(activity,
						"正在上传图片...",
						Toast.LENGTH_SHORT, true);
			}

			@Override
			public void onSuccess(RequestTask task, String result) {
				Log.d("ChatActivity.java", "上传图片成功");
				UploadFileResponse r = UploadFileResponse.parseJson(result);
				boolean success = ResponseHandler.handleResponseWithDialog(
						activity, r, true);

				if (success) {
					OutboundMessage outMsg = null;
					if (isGroup) {
						OutboundGroupImageMessage message = new OutboundGroupImageMessage();
						outMsg = message;
						if (member.userId == ChatHelper.teamChatMember.userId) {
							message.setUserId(app.getTrip().chatroomId);
							message.setGroupType(1);
						} else if (member.userId == ChatHelper.groupChatMember.userId) {
							Member myMember = app.getMemberById(app.getUserId());
							long groupId = myMember.group;
							message.setUserId(app
									.getMemberGroupById(groupId).chatroomId);
							message.setGroupType(2);
						}
						message.setContent(r.fileName);
					} else {
						OutboundImageMessage iMsg = new OutboundImageMessage();
						outMsg = iMsg;
						iMsg.setUserId(member.userId);
						iMsg.setContent(r.fileName);
					}

					app.chatManager.assignSeqNum(outMsg);
					msg.seqNumber = outMsg.getSeqNum();

					boolean suc = app.chatManager.send(outMsg);
					if (suc) {
						msg.status = ChatMsg.STATUS_SENDING;
					} else {
						msg.status = ChatMsg.STATUS_ERROR;
						DialogUtils
								.showToastReplacing(
										activity,
										"消息发送失败，请稍后再试",
										Toast.LENGTH_SHORT, true);
					}
					msgAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(RequestTask task, String error) {
				Log.d("ChatActivity.java", "上传图片失败...:" + error);
				msg.status = ChatMsg.STATUS_ERROR;
				msgAdapter.notifyDataSetChanged();
			}
		});
	}

	private void loadHistory(boolean immediateRefresh, final boolean more) {
		if (CommonUtils.isNetworkConnected(activity)) {
			fetchChatLogs(immediateRefresh, more);
		} else {
			// Offline, history comes from the cache only, and the user is told there is no
			// network.
			fetchChatLogs(false, more);
			DialogUtils.showToastReplacing(activity,
					"暂无网络连接",
					Toast.LENGTH_SHORT, true);
		}

	}

	boolean playAudio(final String audioPath,
			MediaPlayer.OnCompletionListener listener) {

		if (TextUtils.isEmpty(audioPath)) {
			return false;
		}

		// Only one player exists at a time; the previous one is released before a new one is made.
		releasePlayer();
		mediaPlayer = new MediaPlayer();
		if (listener != null) {
			mediaPlayer.setOnCompletionListener(listener);
		}

		// prepare() blocks, for a network stream as well, so loading runs off the UI thread. The
		// return value only says playback was attempted. A failure shows up later as a released
		// player and a cleared playingMsg.
		new Thread() {
			public void run() {
				try {
					String path = audioPath;
					// Paths starting with "/" are local files. Anything else is a server file name
					// put into the audio URL.
					if (!path.startsWith("/")) { // 网络音频
						path = ApiUrls.AUDIO_URL.replace(
								"#file#", path);
					}
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IOException e) {
					e.printStackTrace();
					releasePlayer();
					playingMsg = null;
				}
			}
		}.start();

		return true;
	}

	public void sendVoice() {
		if (TextUtils.isEmpty(recordPath)) {
			DialogUtils.showToast(this, "录音失败，请稍后再试", Toast.LENGTH_SHORT);
			return;
		}

		// The recorded file is checked again, so a clip is rejected on its measured duration even
		// if the press lasted long enough.
		if (AudioUtils.getAudioDuration(recordPath) < minRecordSeconds) {
			DialogUtils.showToastReplacing(this, "语音太短，取消发送",
					Toast.LENGTH_SHORT, true);
			return;
		}

		ChatMsg msg = new ChatMsg(recordPath);
		msg.from = app.getUserId();
		msg.avatar = avatar;
		msg.time = System.currentTimeMillis();
		msg.type = ChatMsg.TYPE_VOICE;
		msg.length = AudioUtils.getAudioDuration(recordPath);

		uploadVoice(msg, false);

		if (isGroup) {
			if (member.userId == ChatHelper.teamChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.teamChatMember, "语音");
			} else if (member.userId == ChatHelper.groupChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.groupChatMember, "语音");
			}
		} else {
			ChatHelper.updateSessionMessage(activity, member, "语音");
		}
	}

	public void sendImage() {
		if (TextUtils.isEmpty(pendingImagePath)) {
			DialogUtils.showToast(this, "照片无效，请稍后再试", Toast.LENGTH_SHORT);
			return;
		}

		ChatMsg msg = new ChatMsg(pendingImagePath);
		msg.from = app.getUserId();
		msg.avatar = avatar;
		msg.time = System.currentTimeMillis();
		msg.type = ChatMsg.TYPE_IMAGE;
		// The length is set from the image path with the audio-duration helper.
		msg.length = AudioUtils.getAudioDuration(pendingImagePath);
		uploadImage(msg, false);

		if (isGroup) {
			if (member.userId == ChatHelper.teamChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.teamChatMember, "图片");
			} else if (member.userId == ChatHelper.groupChatMember.userId) {
				ChatHelper.updateSessionMessage(activity,
						ChatHelper.groupChatMember, "图片");
			}
		} else {
			ChatHelper.updateSessionMessage(activity, member, "图片");
		}
	}

	private void fetchChatLogs(boolean immediateRefresh, final boolean more) {
		// Only one history request runs at a time. Calls made while one is pending are ignored,
		// including pull-to-refresh.
		if (historyRequest == null) {
			// The page moves only when a request starts, and moves back when it does not bring
			// the page.
			if (more) {
				pageIndex++;
			} else {
				pageIndex = 0;
			}

			String url = null;
			if (isGroup) {
				if (member.userId == ChatHelper.teamChatMember.userId) {
					url = ApiUrls.GROUP_CHAT_LOG_URL.replace(
							"#chatroomId#",
							String.valueOf(app.getTrip().chatroomId));
				} else if (member.userId == ChatHelper.groupChatMember.userId) {
					Member myMember = app.getMemberById(app.getUserId());
					long groupId = myMember.group;
					long chatroomId = app.getMemberGroupById(groupId).chatroomId;
					url = ApiUrls.GROUP_CHAT_LOG_URL.replace(
							"#chatroomId#",
							String.valueOf(chatroomId));
				}
			} else {
				url = ApiUrls.CHAT_LOG_URL.replace(
						"#userId#", String.valueOf(member.userId));
			}
			historyRequest = RequestTask.create(url)
					.addHeader("accessToken", app.getAccessToken())
					.addParam("lastId", String.valueOf(lastMsgId))
					.addParam("page", String.valueOf(pageIndex));

			// With a refresh the request goes to the network and falls back to the cache.
			// Otherwise it reads only the cache.
			if (immediateRefresh) {
				historyRequest.startCached(new RequestListener() {
					@Override
					public void onStart(RequestTask task) {
						swipeLayout.setRefreshing(true);
					}

					@Override
					public void onCancel(RequestTask task) {

					}

					@Override
					public void onSuccess(RequestTask task, String result) {
						if (isGroup) {
							GroupChatLogsResponse r = GroupChatLogsResponse
									.parseJson(result);
							boolean valid = ResponseHandler
									.handleResponseWithDialog(activity, r, true);
							if (valid) {
								if (!more) {
									msgAdapter.clear();
									List<GroupChatLog> items = r.items;
									// The loop walks the response from last to first, so the
									// response's last item is added first and sits at the top of
									// the list.
									for (int i = items.size() - 1; i >= 0; i--) {
										GroupChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}
									msgListView.setSelection(msgAdapter
											.getCount());
								} else {
									// An empty page means no older messages. The index goes back
									// so the next pull asks for the same page.
									if (r.items == null || r.items.size() == 0) {
										pageIndex--;
										return;
									}

									// Loading more puts an older page in front. The entries on
									// screen are kept aside, the new page is added, and the kept
									// entries follow it.
									List<ChatMsg> cachedArray = new ArrayList<ChatMsg>();
									for (int i = 0; i < msgAdapter.getCount(); i++) {
										cachedArray.add(msgAdapter.getItem(i));
									}

									msgAdapter.clear();

									List<GroupChatLog> items = r.items;
									int size = items.size();
									for (int i = size - 1; i >= 0; i--) {
										GroupChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}

									for (int i = 0; i < cachedArray.size(); i++) {
										msgAdapter.add(cachedArray.get(i));
									}

									// Selecting the last item of the new page keeps the view where
									// the older page meets the entries already shown. With 20 new
									// items the list lands at index 19.
									msgListView.setSelection(size - 1);
								}
							} else if (more) {
								// A rejected response also gives the page number back.
								pageIndex--;
							}

						} else {
							ChatLogsResponse r = ChatLogsResponse
									.parseJson(result);
							boolean valid = ResponseHandler
									.handleResponseWithDialog(activity, r, true);
							if (valid) {
								if (!more) {
									msgAdapter.clear();
									List<ChatLog> items = r.items;
									for (int i = items.size() - 1; i >= 0; i--) {
										ChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}
									msgListView.setSelection(msgAdapter
											.getCount());
								} else {
									if (r.items == null || r.items.size() == 0) {
										pageIndex--;
										return;
									}

									List<ChatMsg> cachedArray = new ArrayList<ChatMsg>();
									for (int i = 0; i < msgAdapter.getCount(); i++) {
										cachedArray.add(msgAdapter.getItem(i));
									}

									msgAdapter.clear();

									List<ChatLog> items = r.items;
									int size = items.size();
									for (int i = size - 1; i >= 0; i--) {
										ChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}

									for (int i = 0; i < cachedArray.size(); i++) {
										msgAdapter.add(cachedArray.get(i));
									}

									msgListView.setSelection(size - 1);
								}
							} else if (more) {
								pageIndex--;
							}
						}
					}

					@Override
					public void onFinish(RequestTask task) {
						swipeLayout.setRefreshing(false);
						// This must be cleared before the reload below, or fetchChatLogs would
						// drop that reload as a request still in flight.
						historyRequest = null;
						// The first call, from onCreate, reads only the cache. When it finishes,
						// exactly one network refresh follows.
						if (firstLoad) {
							firstLoad = false;
							loadHistory(true, false);
						}
					}

					@Override
					public void onFailure(RequestTask task, String msgOrJson) {
						// A failed load-more gives the page number back, so the next pull retries
						// it.
						if (more)
							pageIndex--;
						if (!firstLoad) {
							Log.d("ChatActivity.java", "Get Chat log error:"
									+ msgOrJson);
						}
					}
				}, RequestTask.NETWORK_ELSE_CACHE);
			} else {
				historyRequest.startCached(new RequestListener() {
					@Override
					public void onStart(RequestTask task) {
						swipeLayout.setRefreshing(true);
					}

					@Override
					public void onCancel(RequestTask task) {

					}

					@Override
					public void onSuccess(RequestTask task, String result) {
						if (isGroup) {
							GroupChatLogsResponse r = GroupChatLogsResponse
									.parseJson(result);
							boolean valid = ResponseHandler
									.handleResponseWithDialog(activity, r, true);
							if (valid) {
								if (!more) {
									msgAdapter.clear();
									List<GroupChatLog> items = r.items;
									for (int i = items.size() - 1; i >= 0; i--) {
										GroupChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}
									msgListView.setSelection(msgAdapter
											.getCount());
								} else {
									if (r.items == null || r.items.size() == 0) {
										pageIndex--;
										return;
									}

									List<ChatMsg> cachedArray = new ArrayList<ChatMsg>();
									for (int i = 0; i < msgAdapter.getCount(); i++) {
										cachedArray.add(msgAdapter.getItem(i));
									}

									msgAdapter.clear();

									List<GroupChatLog> items = r.items;
									int size = items.size();
									for (int i = size - 1; i >= 0; i--) {
										GroupChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}

									for (int i = 0; i < cachedArray.size(); i++) {
										msgAdapter.add(cachedArray.get(i));
									}

									msgListView.setSelection(size - 1);
								}
							} else if (more) {
								pageIndex--;
							}

						} else {
							ChatLogsResponse r = ChatLogsResponse
									.parseJson(result);
							boolean valid = ResponseHandler
									.handleResponseWithDialog(activity, r, true);
							if (valid) {
								if (!more) {
									msgAdapter.clear();
									List<ChatLog> items = r.items;
									for (int i = items.size() - 1; i >= 0; i--) {
										ChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}
									msgListView.setSelection(msgAdapter
											.getCount());
								} else {
									if (r.items == null || r.items.size() == 0) {
										pageIndex--;
										return;
									}

									List<ChatMsg> cachedArray = new ArrayList<ChatMsg>();
									for (int i = 0; i < msgAdapter.getCount(); i++) {
										cachedArray.add(msgAdapter.getItem(i));
									}

									msgAdapter.clear();

									List<ChatLog> items = r.items;
									int size = items.size();
									for (int i = size - 1; i >= 0; i--) {
										ChatLog log = items.get(i);
										ChatMsg msg = log.convert();
										msgAdapter.add(msg);
									}

									for (int i = 0; i < cachedArray.size(); i++) {
										msgAdapter.add(cachedArray.get(i));
									}

									msgListView.setSelection(size - 1);
								}
							} else if (more) {
								pageIndex--;
							}
						}

					}

					@Override
					public void onFinish(RequestTask task) {
						swipeLayout.setRefreshing(false);
						historyRequest = null;
						if (firstLoad) {
							firstLoad = false;
							loadHistory(true, false);
						}
					}

					@Override
					public void onFailure(RequestTask task, String msgOrJson) {
						if (more)
							pageIndex--;
						if (!firstLoad) {
							Log.d("ChatActivity.java", "Get Chat log error:"
									+ msgOrJson);
						}
					}
				}, RequestTask.CACHE_ONLY);
			}

		}
	}

	public void clickBigFace(View v) {
		faceGridView.setNumColumns(bigFaceColumns);
		faceGridView.setAdapter(bigFaceAdapter);
	}

	public void clickFunLoc(View v) {
		startActivityForResult(new Intent(this, PickLocationActivity.class), 3);
	}

	public void clickSmallFace(View v) {
		faceGridView.setNumColumns(smallFaceColumns);
		faceGridView.setAdapter(smallFaceAdapter);
	}

	public void clickTeamMember(View v) {
		if (member.userId == ChatHelper.groupChatMember.userId) {
			startActivity(new Intent(this, TeamInfoActivity.class));
		} else if (member.userId == ChatHelper.teamChatMember.userId) {
			startActivity(new Intent(activity, MemberListActivity.class));
		}
	}

	public void clickToText(View v) {
		// The input keeps its text across mode switches, so the send button depends on it here
		// too.
		if (inputEdit.getText().length() != 0) {
			chatFunction.setVisibility(View.GONE);
			sendButton.setVisibility(View.VISIBLE);
		} else {
			chatFunction.setVisibility(View.VISIBLE);
			sendButton.setVisibility(View.GONE);
		}
		faceKeyboard.setVisibility(View.GONE);
		functionKeyboard.setVisibility(View.GONE);
		voiceModeView.setVisibility(View.GONE);
		textModeView.setVisibility(View.VISIBLE);

		DialogUtils.showKeyboard(activity, inputEdit);
		scrollToBottomDelayed();
	}

	public void clickToVoice(View v) {
		sendButton.setVisibility(View.GONE);
		chatFunction.setVisibility(View.VISIBLE);
		faceKeyboard.setVisibility(View.GONE);
		functionKeyboard.setVisibility(View.GONE);

		DialogUtils.hideKeyboard(activity, inputEdit);

		textModeView.setVisibility(View.GONE);
		voiceModeView.setVisibility(View.VISIBLE);
	}

	public void clickBack(View v) {
		DialogUtils.hideKeyboard(activity, inputEdit);
		finish();
	}

	public void clickRefresh(View v) {
		loadHistory(true, false);
	}

	public void clickFace(View v) {
		if (faceKeyboard.getVisibility() == View.VISIBLE) {
			faceKeyboard.setVisibility(View.GONE);
		} else {
			DialogUtils.hideKeyboard(this, v);
			functionKeyboard.setVisibility(View.GONE);
			faceKeyboard.setVisibility(View.VISIBLE);
			scrollToBottomDelayed();
		}
	}

	public void clickFunc(View v) {
		if (functionKeyboard.getVisibility() == View.VISIBLE) {
			functionKeyboard.setVisibility(View.GONE);
		} else {
			DialogUtils.hideKeyboard(this, v);
			faceKeyboard.setVisibility(View.GONE);
			functionKeyboard.setVisibility(View.VISIBLE);
			scrollToBottomDelayed();
		}
	}

	public void clickSend(View v) {
		String text = inputEdit.getText().toString();
		if (TextUtils.isEmpty(text)) {
			DialogUtils.showToastReplacing(activity,
					"请输入聊天内容",
					Toast.LENGTH_SHORT, true);
		} else {

			inputEdit.setText(null);
			ChatMsg msg = new ChatMsg(text);
			msg.from = app.getUserId();
			msg.avatar = avatar;

			msg.time = System.currentTimeMillis();

			msg.type = ChatMsg.TYPE_TEXT;

			sendMessage(msg, false);

			if (isGroup) {
				if (member.userId == ChatHelper.teamChatMember.userId) {
					ChatHelper.updateSessionMessage(activity,
							ChatHelper.teamChatMember, text);
				} else if (member.userId == ChatHelper.groupChatMember.userId) {
					ChatHelper.updateSessionMessage(activity,
							ChatHelper.groupChatMember, text);
				}
			} else {
				ChatHelper.updateSessionMessage(activity, member, text);
			}
		}
	}

	public void clickFunPhoto(View v) {
		ImagePicker.getInstance().pickImage(activity, 0);
	}

	public void clickFunTel(View v) {
		if (TextUtils.isEmpty(member.mobile)) {
			DialogUtils.showToastReplacing(this, "无效的号码，暂时不能拨打电话",
					Toast.LENGTH_SHORT, true);
		} else {
			CommonUtils.dial(this, member.mobile);
		}
	}

	public void clickFunSms(View v) {
		if (TextUtils.isEmpty(member.mobile)) {
			DialogUtils.showToastReplacing(this, "无效的号码，暂时不能发送短信",
					Toast.LENGTH_SHORT, true);
		} else {
			CommonUtils.sendSms(this, new String[] { member.mobile }, "");
		}
	}

	public void clickFunCamera(View v) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A random name keeps earlier photos from being overwritten. A null file means no storage,
		// and the camera is not opened.
		cameraPhotoFile = FileCache.getInstance().getDataFile(
				UUID.randomUUID().toString() + ".jpg");
		if (cameraPhotoFile != null) {
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(cameraPhotoFile));
			startActivityForResult(intent, 1);
		} else {
			DialogUtils.showToast(activity, "无内存卡，暂时不能拍照",
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == Activity.RESULT_OK) {
			// Request codes: 0 is the gallery via ImagePicker, 1 the camera, 3 the location
			// picker. Results other than OK do nothing.
			switch (requestCode) {
			case 0: // 从图库选择
				Uri uri = data.getData();
				String path = CommonUtils.getPathFromUri(this, uri);
				Log.i("EditProfile", "path=" + path);
				if (path != null) {
					pendingImagePath = path;
					sendImage();
				}

				break;
			case 1: // 拍照
				// The camera writes to the file passed as EXTRA_OUTPUT, so the path set before
				// launch is used and data is not read.
				if (cameraPhotoFile != null) {
					pendingImagePath = cameraPhotoFile.getAbsolutePath();
					sendImage();
				}
				break;
			case 3: // 位置选择
				final double lat = data.getDoubleExtra("lat", 0);
				final double lng = data.getDoubleExtra("lng", 0);
				final String address = data.getStringExtra("address");

				functionKeyboard.setVisibility(View.GONE);
				// An empty address means the location was cleared, so nothing is sent.
				if (TextUtils.isEmpty(address)) // 清除了位置
					break;
				// Sending runs 500 ms after the function panel is hidden.
				functionKeyboard.postDelayed(new Runnable() {
					@Override
					public void run() {
						sendLocation(lat, lng, address);
					}
				}, 500);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open panel. Only when none is open does the screen leave and the
		// pending history request get cancelled.
		if (faceKeyboard.getVisibility() == View.VISIBLE) {
			faceKeyboard.setVisibility(View.GONE);
		} else if (functionKeyboard.getVisibility() == View.VISIBLE) {
			functionKeyboard.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			if (historyRequest != null) {
				historyRequest.cancelRequest();
			}
		}
	}

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		app = (App) getApplication();
		member = getIntent().getParcelableExtra("member");

		// The screen cannot work without a member, so it closes at once.
		if (member == null) {
			DialogUtils.showToast(this, "错误：用户不存在", Toast.LENGTH_LONG);
			finish();
			return;
		}

		// A chat counts as a group chat only when the member is one of the two special chat
		// members.
		isGroup = member.userId == ChatHelper.teamChatMember.userId
				|| member.userId == ChatHelper.groupChatMember.userId;
		calendar = Calendar.getInstance();

		// The user's own avatar is stored on every outgoing entry.
		avatar = app.getAccount().profile.avatar;

		setContentView(R.layout.activity_chat);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe);
		swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh loads the next older page, network first.
				loadHistory(true, true);
			}
		});
		swipeLayout.setColorScheme(R.color.holo_blue_bright,
				R.color.holo_green_light, R.color.holo_orange_light,
				R.color.holo_red_light);

		inputEdit = (EditText) findViewById(R.id.msg_content);
		inputEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToBottomDelayed();
				faceKeyboard.setVisibility(View.GONE);
				functionKeyboard.setVisibility(View.GONE);
			}
		});
		inputEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button shows only while there is text; otherwise the function button
				// shows.
				if (s.length() != 0) {
					chatFunction.setVisibility(View.GONE);
					sendButton.setVisibility(View.VISIBLE);
				} else {
					chatFunction.setVisibility(View.VISIBLE);
					sendButton.setVisibility(View.GONE);
				}
			}
		});

		msgListView = (ListView) findViewById(R.id.msg_listview);

		msgListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DialogUtils.hideKeyboard(activity, inputEdit);
				if (faceKeyboard.getVisibility() == View.VISIBLE) {
					faceKeyboard.setVisibility(View.GONE);
				}
				if (functionKeyboard.getVisibility() == View.VISIBLE) {
					functionKeyboard.setVisibility(View.GONE);
				}
				// Returning false lets the list still scroll.
				return false;
			}
		});

		chatTitle = (TextView) findViewById(R.id.chat_title);
		chatTitle.setText(member.name);
		refreshButton = (ImageButton) findViewById(R.id.refresh_button);
		memberButton = (Button) findViewById(R.id.member_button);
		if (member.userId == ChatHelper.groupChatMember.userId
				|| member.userId == ChatHelper.teamChatMember.userId) {
			refreshButton.setVisibility(View.GONE);
			memberButton.setVisibility(View.VISIBLE);
			memberButton
					.setText(member.userId == ChatHelper.groupChatMember.userId ? "组员"
							: "成员");
		} else {
			refreshButton.setVisibility(View.VISIBLE);
			memberButton.setVisibility(View.GONE);
		}

		recordButton = (Button) findViewById(R.id.record_btn);
		recordView = findViewById(R.id.record_view);
		volumeView = (ImageView) findViewById(R.id.record_val);
		recordInfo = (TextView) findViewById(R.id.record_info);
		recordItem = findViewById(R.id.record_item);
		cancelItem = findViewById(R.id.cancel_item);

		sendButton = findViewById(R.id.send_button);
		chatFunction = findViewById(R.id.chat_function);
		textModeView = findViewById(R.id.text_view);
		voiceModeView = findViewById(R.id.voice_view);

		recordButton.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View btn, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Event y is relative to the button's top, so moving above the button gives
					// negative values. The cancel zone starts two button heights above the top,
					// e.g. y < -240 for a 120 px button. It is recomputed on each press.
					cancelThreshold = -btn.getHeight() * 2;
					onRecordPressed();
					break;
				case MotionEvent.ACTION_MOVE:
					// After the 60 s auto-stop the view is hidden, and dragging must no longer
					// change the cancel state or the texts.
					if (recordView.getVisibility() != View.VISIBLE) break; // 已在60秒时结束
					if (y < cancelThreshold) {
						recordButton.setText("松开手指，取消发送");
						recordInfo.setText("松开手指，取消发送");
						recordInfo
								.setBackgroundResource(R.drawable.record_cancel_item_bg);
						cancelItem.setVisibility(View.VISIBLE);
						recordItem.setVisibility(View.INVISIBLE);

						cancelRecord = true;
					} else {
						recordButton.setText("松开 结束");
						recordInfo.setText("手指上滑，取消发送");
						recordInfo.setBackgroundResource(0);
						cancelItem.setVisibility(View.INVISIBLE);
						recordItem.setVisibility(View.VISIBLE);

						cancelRecord = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					onRecordReleased();
					break;
				case MotionEvent.ACTION_CANCEL:
					// A gesture taken over by the system drops the clip without a toast.
					cancelRecord = true;
					onRecordCancelled();
					break;
				default:
					break;
				}
				// Returning false keeps the button's own touch handling.
				return false;
			}
		});

		msgAdapter = new ChatMsgAdapter(this, this);
		msgListView.setAdapter(msgAdapter);

		faceKeyboard = findViewById(R.id.face_keyboard);
		functionKeyboard = findViewById(R.id.function_keyboard);
		faceGridView = (GridView) findViewById(R.id.face_grid_view);
		funTelButton = findViewById(R.id.fun_tel_button);
		funSmsButton = findViewById(R.id.fun_sms_button);

		// Phone and SMS are hidden in group chats, which have no single number.
		funTelButton.setVisibility(isGroup ? View.INVISIBLE : View.VISIBLE);
		funSmsButton.setVisibility(isGroup ? View.INVISIBLE : View.VISIBLE);

		Resources r = getResources();
		int faceSize = r.getDimensionPixelSize(R.dimen.face_icon_size);
		int faceMargin = r.getDimensionPixelSize(R.dimen.face_dialog_margin);
		// The column count is how many icons fit in the screen width minus the margin, rounded
		// down, e.g. (1080 - 40) / 96 = 10.
		smallFaceColumns = (r.getDisplayMetrics().widthPixels - faceMargin)
				/ faceSize;

		faceSize = r.getDimensionPixelSize(R.dimen.big_face_icon_size);
		faceMargin = r.getDimensionPixelSize(R.dimen.face_dialog_margin);
		bigFaceColumns = (r.getDisplayMetrics().widthPixels - faceMargin)
				/ faceSize;

		smallFaceAdapter = new FaceAdapter(this, this);
		bigFaceAdapter = new BigFaceAdapter(this, this);

		faceGridView.setNumColumns(smallFaceColumns);
		// The big faces are filled but not shown until clickBigFace swaps the adapter.
		bigFaceAdapter.addAll(ChatHelper.moreFaceIcons);
		faceGridView.setAdapter(smallFaceAdapter);
		smallFaceAdapter.addAll(ChatHelper.faceIcons);
		faceGridView.setOnItemClickListener(this);

		// Message 0 is the volume poll, which re-queues itself every amplitudePollMs while
		// recording. Message 1 scrolls to the last entry.
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				case 0: // update record volume icon
					if (isRecording) {
						updateVolumeIcon();
						handler.sendEmptyMessageDelayed(0, amplitudePollMs);
						// Progress is the share of the 60 s limit, cut to a whole percent. 30000
						// ms gives 50, 59999 ms gives 99, and 60000 ms gives 100, which passes the
						// check and ends the recording as if the finger were lifted. Polling runs
						// every 200 ms, so the stop comes at most about 200 ms after the limit.
						long progress = (int) ((System
								.currentTimeMillis() - recordStartTime)
								/ recordDurationMs * 100.0f);
						if (progress > 99) // 60秒结束录音
							onRecordReleased();
					}
					break;
				case 1:
					msgListView.setSelection(msgAdapter.getCount());
					break;
				}
				return true;
			}
		});

		gson = new GsonBuilder().create();

		// This receiver gets an ordered broadcast. It calls abortBroadcast only when the message
		// is shown here, so later receivers see every other message.
		newMsgReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int type = intent.getIntExtra("type", -1);
				String json = intent.getStringExtra("json");

				String msgSummary = "新消息";
				int groupType = 0;
				ChatMsg msg = null;
				if (isGroup) {
					switch (type) {
					case ChatMsg.TYPE_GROUP_TEXT:
						Log.d("ChatActivity.java", "收到Group Text消息");
						InboundGroupTextMessage groupTextMessage = gson.fromJson(
								json, InboundGroupTextMessage.class);
						msg = new ChatMsg(groupTextMessage.getSeqNum(),
								groupTextMessage.getUserId(),
								groupTextMessage.getAvatar(),
								groupTextMessage.getUserName(), type,
								groupTextMessage.getContent(),
								groupTextMessage.getGmtTime(), 0);
						System.out.println("ttyypp==========" + groupTextMessage.getGroupType());
						// && binds tighter than ||. The message is shown if this is group chat and
						// its type is 2, or team chat and its type is 1.
						if (member.userId == ChatHelper.groupChatMember.userId
								&& groupTextMessage.getGroupType() == 2
								|| member.userId == ChatHelper.teamChatMember.userId
								&& groupTextMessage.getGroupType() == 1) {
							msgAdapter.add(msg);
							abortBroadcast();
						}
						msgSummary = groupTextMessage.getContent();
						groupType = groupTextMessage.getGroupType();
						
						break;

					case ChatMsg.TYPE_GROUP_IMAGE:
						Log.d("ChatActivity.java", "收到Group Image消息");
						InboundGroupImageMessage groupImageMessage = gson.fromJson(
								json, InboundGroupImageMessage.class);
						msg = new ChatMsg(groupImageMessage.getSeqNum(),
								groupImageMessage.getUserId(),
								groupImageMessage.getAvatar(),
								groupImageMessage.getUserName(), type,
								groupImageMessage.getContent(),
								groupImageMessage.getGmtTime(), 0);

						if (member.userId == ChatHelper.groupChatMember.userId
								&& groupImageMessage.getGroupType() == 2
								|| member.userId == ChatHelper.teamChatMember.userId
								&& groupImageMessage.getGroupType() == 1) {
							msgAdapter.add(msg);
							abortBroadcast();
						}
						
						msgSummary = "图片";
						groupType = groupImageMessage.getGroupType();
						
						break;
					case ChatMsg.TYPE_GROUP_VOICE:
						Log.d("ChatActivity.java", "收到Group Audio消息");
						InboundGroupAudioMessage groupAudioMessage = gson.fromJson(
								json, InboundGroupAudioMessage.class);
						msg = new ChatMsg(groupAudioMessage.getSeqNum(),
								groupAudioMessage.getUserId(),
								groupAudioMessage.getAvatar(),
								groupAudioMessage.getUserName(), type,
								groupAudioMessage.getContent(),
								groupAudioMessage.getGmtTime(),
								groupAudioMessage.getLength());

						if (member.userId == ChatHelper.groupChatMember.userId
								&& groupAudioMessage.getGroupType() == 2
								|| member.userId == ChatHelper.teamChatMember.userId
								&& groupAudioMessage.getGroupType() == 1) {
							msgAdapter.add(msg);
							abortBroadcast();
						}

						msgSummary = "语音";
						groupType = groupAudioMessage.getGroupType();

						break;
					}

					// The session summary is updated for both group types, whether or not the
					// message was shown here. An unknown message type leaves groupType 0 and
					// updates nothing.
					if (groupType == 1) {
						ChatHelper.updateSessionMessage(activity,
								ChatHelper.teamChatMember, msgSummary);
					} else if (groupType == 2) {
						ChatHelper.updateSessionMessage(activity,
								ChatHelper.groupChatMember, msgSummary);
					}

				} else {
					switch (type) {
					case ChatMsg.TYPE_TEXT:
						Log.d("ChatActivity.java", "收到Text消息");
						InboundTextMessage textMsg = gson.fromJson(json,
								InboundTextMessage.class);
						// In a one-to-one chat only messages from this member are shown. Others
						// pass on to later receivers.
						if (textMsg.getUserId() == member.userId) {
							msg = new ChatMsg(textMsg.getSeqNum(),
									textMsg.getUserId(), textMsg.getAvatar(),
									textMsg.getUserName(), type,
									textMsg.getContent(), textMsg.getGmtTime(),
									0);

							msgAdapter.add(msg);
							abortBroadcast();
							msgSummary = textMsg.getContent();
						}
						break;
					case ChatMsg.TYPE_IMAGE:
						Log.d("ChatActivity.java", "收到Image消息");
						InboundImageMessage imageMsg = gson.fromJson(json,
								InboundImageMessage.class);
						if (imageMsg.getUserId() == member.userId) {
							msg = new ChatMsg(imageMsg.getSeqNum(),
									imageMsg.getUserId(), imageMsg.getAvatar(),
									imageMsg.getUserName(), type,
									imageMsg.getContent(), imageMsg
											.getGmtTime(), 0);

							msgAdapter.add(msg);
							abortBroadcast();
							msgSummary = "图片";
						}
						break;
					case ChatMsg.TYPE_VOICE:
						Log.d("ChatActivity.java", "收到Audio消息");
						InboundAudioMessage audioMsg = gson.fromJson(json,
								InboundAudioMessage.class);
						if (audioMsg.getUserId() == member.userId) {
							msg = new ChatMsg(audioMsg.getSeqNum(),
									audioMsg.getUserId(), audioMsg.getAvatar(),
									audioMsg.getUserName(), type,
									audioMsg.getContent(), audioMsg.getGmtTime(),
									audioMsg.getLength());

							msgAdapter.add(msg);
							abortBroadcast();
							msgSummary = "语音";
						}
						break;
					}

					if (msg != null)
						ChatHelper.updateSessionMessage(activity, member,
								msgSummary);
				}

				msgListView.setSelection(msgAdapter.getCount());
			}

		};

		sendStatusReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				int seqNum = intent.getIntExtra("seqNum", -1);

				int chatCount = msgAdapter.getCount();

				ChatMsg msg = null;
				String action = intent.getAction();
				// The first entry with the matching sequence number takes the result; the order of
				// entries is unchanged.
				for (int i = 0; i < chatCount; i++) {
					msg = msgAdapter.getItem(i);
					if (msg.seqNumber == seqNum) {
						if (action.equals("ChatKit.ACTION_SEND_MSG_OK")) {
							msg.status = ChatMsg.STATUS_OK;
						} else {
							msg.status = ChatMsg.STATUS_ERROR;
						}
						break;
					}
				}
				msgAdapter.notifyDataSetChanged();
			}
		};

		// The screen starts in voice mode, and history first comes from the cache only.
		clickToVoice(null);
		loadHistory(false, false);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long id) {
		VibrateUtils.vibrateShort(activity);
		String text = null;
		// Small faces are inserted into the input as their name. Big faces are sent at once as a
		// text message holding the name.
		if (faceGridView.getAdapter() == smallFaceAdapter) {
			FaceIcon icon = smallFaceAdapter.getItem(position);
			text = icon.name;
			inputEdit.append(text);
		} else {
			FaceIcon icon = bigFaceAdapter.getItem(position);
			text = icon.name;

			ChatMsg msg = new ChatMsg(text);
			msg.from = app.getUserId();
			msg.avatar = avatar;

			msg.time = System.currentTimeMillis();

			msg.type = ChatMsg.TYPE_TEXT;

			sendMessage(msg, false);

			if (isGroup) {
				if (member.userId == ChatHelper.teamChatMember.userId) {
					ChatHelper.updateSessionMessage(activity,
							ChatHelper.teamChatMember, text);
				} else if (member.userId == ChatHelper.groupChatMember.userId) {
					ChatHelper.updateSessionMessage(activity,
							ChatHelper.groupChatMember, text);
				}
			} else {
				ChatHelper.updateSessionMessage(activity, member, text);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("聊天界面");
		MobclickAgent.onPause(this);

		// Playback stops whenever the screen is paused.
		releasePlayer();
		unregisterReceiver(newMsgReceiver);
		unregisterReceiver(sendStatusReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("聊天界面");
		MobclickAgent.onResume(this);

		// Both receivers are registered here and unregistered in onPause. The two must stay
		// paired, since unregistering a receiver that is not registered throws
		// IllegalArgumentException. Only senders holding App.BROADCAST_PERMISSION reach them.
		IntentFilter newMsgFilter = new IntentFilter("ChatKit.ACTION_NEW_MSG");
		// Priority decides this receiver's place in the ordered broadcast relative to other
		// receivers of the same action.
		newMsgFilter.setPriority(-900);
		registerReceiver(newMsgReceiver, newMsgFilter, App.BROADCAST_PERMISSION, null);

		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("ChatKit.ACTION_SEND_MSG_OK");
		statusFilter.addAction("ChatKit.ACTION_SEND_MSG_ERROR");
		registerReceiver(sendStatusReceiver, statusFilter, App.BROADCAST_PERMISSION, null);

	}
}
