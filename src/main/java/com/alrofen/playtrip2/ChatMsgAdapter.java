/*
 * Renders chat messages in a list using eight row layouts: text, voice, image and location, each
 * in a sent and a received form. getItemViewType picks the layout from the message type, the
 * sender id and the shape of location text. getView inflates a row the first time and caches a
 * holder in its tag, then binds the time title, avatar, send status and click listeners. The
 * listeners read the tagged ChatMsg or Member back from the clicked view and call into
 * ChatActivity to resend, play voice, open the photo viewer, the location view or a member page.
 * State shared with the activity includes its calendar, which shouldShowTime overwrites, and
 * playingMsg together with each message's playing flag, which the voice listeners keep in step.
 */
package com.alrofen.playtrip2;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.ChatMsg;
import com.alrofen.playtrip2.bean.LocationTarget;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.utils.AvatarDisplayHelper;
import com.alrofen.playtrip2.utils.ChatHelper;
import com.alrofen.playtrip2.utils.CommonUtils;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.util.ArrayList;
import java.util.Calendar;

class ChatMsgAdapter extends ArrayAdapter<ChatMsg> {

	/**
	 * Owning screen; the adapter reads its calendar, app, member and isGroup, and reads and writes
	 * playingMsg.
	 */
	final ChatActivity activity;

	public ChatMsgAdapter(ChatActivity activity, Context context) {
		// Resource id 0 is passed because getView inflates its own layouts and never falls back to
		// ArrayAdapter's default row creation.
		super(context, 0);
		this.activity = activity;
		// Creates the inflater once here; getView uses it to inflate every row type.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns true when the two timestamps fall in different calendar minutes, comparing minute,
	 * hour, day, month and year and stopping at the first difference. For example, 10:05:59 and
	 * 10:06:01 on the same day differ in minute, so the result is true; 10:05:01 and 10:05:59
	 * match in every field, so the result is false. Because activity.calendar is reused, the
	 * calendar holds msg2's time after the call.
	 */
	private boolean shouldShowTime(ChatMsg msg1, ChatMsg msg2) {
		// Fields are read in the calendar's own time zone, so the split into minutes follows that
		// zone.
		activity.calendar.setTimeInMillis(msg1.time);
		int year1 = activity.calendar.get(Calendar.YEAR);
		int month1 = activity.calendar.get(Calendar.MONTH);
		int day1 = activity.calendar.get(Calendar.DAY_OF_MONTH);
		int hour1 = activity.calendar.get(Calendar.HOUR_OF_DAY);
		int mins1 = activity.calendar.get(Calendar.MINUTE);
		activity.calendar.setTimeInMillis(msg2.time);
		int mins2 = activity.calendar.get(Calendar.MINUTE);
		// The minute is checked first; equal minutes an exact hour apart still differ in hour and
		// return true.
		if (mins1 != mins2) {
			return true;
		}
		int hour2 = activity.calendar.get(Calendar.HOUR_OF_DAY);
		if (hour1 != hour2) {
			return true;
		}
		int day2 = activity.calendar.get(Calendar.DAY_OF_MONTH);
		if (day1 != day2) {
			return true;
		}
		int month2 = activity.calendar.get(Calendar.MONTH);
		if (month1 != month2) {
			return true;
		}
		int year2 = activity.calendar.get(Calendar.YEAR);
		if (year1 != year2) {
			return true;
		}
		return false;
	}

	/**
	 * The eight type values run from 0 to 7 and must stay below getViewTypeCount, because the list
	 * keeps one recycle pool per type index.
	 */
	private static final int ITEM_TYPE_TEXT_TO = 0;

	private static final int ITEM_TYPE_VOICE_TO = 1;

	private static final int ITEM_TYPE_IMAGE_TO = 2;

	private static final int ITEM_TYPE_LOC_TO = 3;

	private static final int ITEM_TYPE_TEXT_FROM = 4;

	private static final int ITEM_TYPE_VOICE_FROM = 5;

	private static final int ITEM_TYPE_IMAGE_FROM = 6;

	private static final int ITEM_TYPE_LOC_FROM = 7;

	/**
	 * Must equal the number of distinct ITEM_TYPE values above.
	 */
	private static final int ITEM_TYPE_COUNT = 8;

	@Override
	public int getViewTypeCount() {
		return ITEM_TYPE_COUNT;
	}

	/**
	 * Maps a message to one of the eight row layouts. The text types (one-to-one or group) are
	 * text or location, the voice types voice and the image types image; any other type falls
	 * back to ITEM_TYPE_TEXT_FROM. "TO" means the message was sent by the current user.
	 */
	@Override
	public int getItemViewType(int position) {
		ChatMsg msg = getItem(position);
		int itemType = ITEM_TYPE_TEXT_FROM;
		switch (msg.type) {
		case ChatMsg.TYPE_TEXT:
		case ChatMsg.TYPE_GROUP_TEXT:
			if (activity.app.getUserId() == msg.from) { // 发向对方
				if (msg.msg.startsWith("loc://")) {
					String[] arr = msg.msg.split(",");
					if (arr.length == 3) {
						itemType = ITEM_TYPE_LOC_TO;
					} else {
						itemType = ITEM_TYPE_TEXT_TO;
					}
				} else {
					itemType = ITEM_TYPE_TEXT_TO;
				}
			} else { // 对方所发
				if (msg.msg.startsWith("loc://")) {
					String[] arr = msg.msg.split(",");
					if (arr.length == 3) {
						itemType = ITEM_TYPE_LOC_FROM;
					} else {
						itemType = ITEM_TYPE_TEXT_FROM;
					}
				} else {
					itemType = ITEM_TYPE_TEXT_FROM;
				}
			}
			break;
		case ChatMsg.TYPE_VOICE:
		case ChatMsg.TYPE_GROUP_VOICE:
			if (activity.app.getUserId() == msg.from) { // 发向对方
				itemType = ITEM_TYPE_VOICE_TO;
			} else {
				itemType = ITEM_TYPE_VOICE_FROM;
			}
			break;
		case ChatMsg.TYPE_IMAGE:
		case ChatMsg.TYPE_GROUP_IMAGE:
			if (activity.app.getUserId() == msg.from) { // 发向对方
				itemType = ITEM_TYPE_IMAGE_TO;
			} else {
				itemType = ITEM_TYPE_IMAGE_FROM;
			}
			break;
		}
		return itemType;
	}

	/**
	 * Opens a member page for the Member stored in the avatar's tag. Avatars tagged null, such as
	 * the current user's own, are ignored.
	 */
	private View.OnClickListener memberClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if (obj == null || !(obj instanceof Member)) {
				return;
			}
			Member member = (Member) obj;
			// No member page is opened in the team chat.
			if (activity.member.userId != ChatHelper.teamChatMember.userId) {
				Intent intent = new Intent(activity.activity,
						MemberInfoActivity.class);
				intent.putExtra("member", member);
				// from_chat is true when the tapped avatar belongs to the member this chat is
				// with.
				intent.putExtra("from_chat", member.userId == activity.member.userId);
				activity.startActivity(intent);
			}
		}
	};

	/**
	 * Copies the raw message text to the clipboard. The copied text is msg.msg itself, not the
	 * face-rendered spannable that is displayed.
	 */
	private View.OnLongClickListener copyClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			ChatMsg msg = (ChatMsg) v.getTag();
			ClipboardManager clipboard = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("msg", msg.msg);
			clipboard.setPrimaryClip(clip);
			DialogUtils.showToast(activity.activity, "内容已复制", Toast.LENGTH_SHORT);
			// Returning true consumes the long press, so no click is dispatched after it.
			return true;
		}
	};

	/**
	 * Only delegates; the listeners below call it through activity.msgAdapter to repaint play
	 * icons and time titles.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Fires only from a failed message's resend button, which getView tags with that message; the
	 * message type chooses the upload or send path.
	 */
	private View.OnClickListener resendClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsg msg = (ChatMsg) v.getTag();
			switch (msg.type) {
			case ChatMsg.TYPE_IMAGE:
			case ChatMsg.TYPE_GROUP_IMAGE:
				activity.uploadImage(msg, true);
				break;

			case ChatMsg.TYPE_VOICE:
			case ChatMsg.TYPE_GROUP_VOICE:
				activity.uploadVoice(msg, true);
				break;
			// Text and location messages both fall through to sendMessage.
			default:
				activity.sendMessage(msg, true);
			}
		}
	};

	/**
	 * Runs when playback ends: it clears the playing flag and playingMsg, then redraws the list so
	 * the voice icon returns to its normal image.
	 */
	MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// The null check covers the case where the current message has already been cleared,
			// for example by a tap that stopped it.
			if (activity.playingMsg != null) {
				activity.playingMsg.playing = false;
			}
			activity.playingMsg = null;
			activity.msgAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Toggles voice playback. With nothing playing, a tap on A plays A. A second tap on A stops
	 * it, because previousMsg equals A and playback does not restart. A tap on B while A plays
	 * stops A, then starts B.
	 */
	private View.OnClickListener voicePlayListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsg msg = (ChatMsg) v.getTag();

			// Saved before clearing, so a tap on the message already playing is recognised as a
			// request to stop.
			ChatMsg previousMsg = activity.playingMsg;
			if (activity.playingMsg != null) { // 停止播放当前的语音
				activity.playingMsg.playing = false;
				activity.releasePlayer();
				activity.playingMsg = null;
			}

			if (msg != previousMsg) { // 播放所点击的语音
				msg.playing = activity.playAudio(msg.msg,
						playCompletionListener);
				// If playAudio fails, playingMsg stays null and the row redraws with the normal
				// icon.
				if (msg.playing) {
					activity.playingMsg = msg;
				}
			}

			// A redraw is needed in every case because the playing flags of up to two rows may
			// have changed.
			activity.msgAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Opens the photo viewer over every image message in the adapter, listed in adapter order,
	 * starting at the image that was tapped.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsg msg = (ChatMsg) v.getTag();

			int count = activity.msgAdapter.getCount();
			ArrayList<String> files = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				ChatMsg cm = activity.msgAdapter.getItem(i);
				if (cm.type == ChatMsg.TYPE_GROUP_IMAGE
						|| cm.type == ChatMsg.TYPE_IMAGE) {
					if (cm.msg.startsWith("/")) {
						files.add("file://" + cm.msg);
					} else {
						files.add(ApiUrls.IMAGE_URL
								.replace("#file#", cm.msg));
					}
				}
			}
			// Stays 0 when no URL contains the tapped message's text.
			int curIdx = 0;
			int len = files.size();
			for (int i = 0; i < len; i++) {
				String file = files.get(i);
				// The match is a substring test and the first hit wins. With three images, tapping
				// the second one gives curIdx 1, unless an earlier URL also contains that text.
				if (file.indexOf(msg.msg) != -1) {
					curIdx = i;
					break;
				}
			}

			Intent intent = new Intent(activity.activity,
					PhotoViewerActivity.class);
			intent.putStringArrayListExtra("files", files);
			intent.putExtra("idx", curIdx);
			activity.startActivity(intent);
		}
	};

	private View.OnClickListener locationClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ChatMsg msg = (ChatMsg) v.getTag();
			// A wrong piece count is rejected before parsing, so the indexes used below exist.
			String[] arr = msg.msg.split(",");
			if (arr.length != 3) {
				DialogUtils.showToast(activity.activity, "无效的位置信息",
						Toast.LENGTH_SHORT);
				return;
			}
			try {
				double latitude = Double.parseDouble(arr[0]
						.substring("loc://".length()));
				double longitude = Double.parseDouble(arr[1]);
				String name = arr[2];

				LocationTarget target = new LocationTarget(latitude, longitude,
						name);

				Intent intent = new Intent(activity.activity,
						ViewLocVisitorActivity.class);
				intent.putExtra("target", target);
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				DialogUtils.showToast(activity.activity, "无效的位置信息",
						Toast.LENGTH_SHORT);
				return;
			}
		}
	};

	/**
	 * Every case follows the same pattern: inflate and cache a holder when convertView is null,
	 * then bind the current message. The list hands back only views of the same item type, so each
	 * case's cast of the tag matches the holder that case created.
	 */
	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsg msg = getItem(position);
		int type = getItemViewType(position);
		switch (type) {
		case ITEM_TYPE_TEXT_TO:
			// Lookups run only at inflation time; later binds reuse the cached views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_to_text_item,
						parent, false);
				TextButtonHolder holder = new TextButtonHolder(this);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.to_content);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.to_time);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.to_user_avatar);
				holder.sendingView = convertView.findViewById(R.id.sending_icon);
				holder.button = (ImageButton) convertView
						.findViewById(R.id.resend_button);
				convertView.setTag(holder);
			}

			// Read back from the tag on both new and recycled rows, so the binding below runs the
			// same way for each.
			TextButtonHolder holder = (TextButtonHolder) convertView.getTag();
			holder.contentView.setText(ChatHelper
					.buildFaceSpannable(activity.activity, msg.msg));
			holder.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 时间标题

			// Row 0 always shows its time title. Any other row shows it only when its minute
			// differs from the previous row's, so a burst of messages in one minute shares a
			// single title.
			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder.titleView.setVisibility(View.VISIBLE);
				} else {
					holder.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder.titleView.setVisibility(View.VISIBLE);
			}

			// Sent rows show the account's own profile avatar and set no avatar click listener.
			AvatarDisplayHelper.displayAvatar(activity.app.getAccount().profile,
					holder.avatarView);

			// 1: 发送中，显示发送图标；2: 发送失败，显示重发按钮
			switch (msg.status) {
			case ChatMsg.STATUS_OK:
				holder.sendingView.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_SENDING:
				holder.sendingView.setVisibility(View.VISIBLE);
				holder.button.setVisibility(View.INVISIBLE);
				break;
			// The listener and tag are set only on failure. In the other states the button is
			// invisible, so a stale tag left on a recycled row cannot be clicked.
			case ChatMsg.STATUS_ERROR:
				holder.sendingView.setVisibility(View.INVISIBLE);
				holder.button.setVisibility(View.VISIBLE);
				holder.button.setOnClickListener(resendClickListener);
				holder.button.setTag(msg);
				break;
			}
			// The message is stored as the tag for copyClickListener to read back on a long press.
			holder.contentView.setTag(msg);
			holder.contentView.setLongClickable(true);
			holder.contentView.setOnLongClickListener(copyClickListener);
			break;

		case ITEM_TYPE_VOICE_TO:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_to_voice_item,
						parent, false);
				MediaHolder holder0 = new MediaHolder(this);
				holder0.voiceView = (ImageView) convertView
						.findViewById(R.id.to_voice);
				holder0.titleView = (TextView) convertView
						.findViewById(R.id.to_time);
				holder0.lengthView = (TextView) convertView
						.findViewById(R.id.voice_msg_length);
				holder0.avatarView = (ImageView) convertView
						.findViewById(R.id.to_user_avatar);
				holder0.sendingView = convertView
						.findViewById(R.id.sending_icon);
				holder0.button = (ImageButton) convertView
						.findViewById(R.id.resend_button);
				convertView.setTag(holder0);
			}

			MediaHolder holder0 = (MediaHolder) convertView.getTag();
			holder0.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 时间
			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder0.titleView.setVisibility(View.VISIBLE);
				} else {
					holder0.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder0.titleView.setVisibility(View.VISIBLE);
			}

			// The length text comes from the voice_length string resource formatted with
			// msg.length.
			holder0.lengthView.setText(activity.getString(R.string.voice_length, msg.length)); // 语音时间长度

			AvatarDisplayHelper.displayAvatar(activity.app.getAccount().profile,
					holder0.avatarView);

			switch (msg.status) {
			case ChatMsg.STATUS_OK:
				holder0.sendingView.setVisibility(View.INVISIBLE);
				holder0.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_SENDING:
				holder0.sendingView.setVisibility(View.VISIBLE);
				holder0.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_ERROR:
				holder0.sendingView.setVisibility(View.INVISIBLE);
				holder0.button.setVisibility(View.VISIBLE);
				holder0.button.setOnClickListener(resendClickListener);
				holder0.button.setTag(msg);
				break;
			}

			// The message is stored as the tag for voicePlayListener, which compares it with
			// playingMsg by reference.
			holder0.voiceView.setTag(msg);
			holder0.voiceView.setOnClickListener(voicePlayListener);
			// The icon reflects only the playing flag; voicePlayListener and
			// playCompletionListener update that flag and then redraw.
			if (msg.playing) {
				// 播放中
				holder0.voiceView.setImageResource(R.drawable.voice_msg_right_3);
			} else {
				holder0.voiceView.setImageResource(R.drawable.voice_msg_right_normal);
			}
			break;

		case ITEM_TYPE_IMAGE_TO:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_to_image_item,
						parent, false);
				ButtonImageHolder holder3 = new ButtonImageHolder(this);
				holder3.imageView = (ImageView) convertView
						.findViewById(R.id.to_image);
				holder3.titleView = (TextView) convertView
						.findViewById(R.id.to_time);
				holder3.avatarView = (ImageView) convertView
						.findViewById(R.id.to_user_avatar);
				holder3.sendingView = convertView
						.findViewById(R.id.sending_icon);
				holder3.button = (ImageButton) convertView
						.findViewById(R.id.resend_button);
				convertView.setTag(holder3);
			}

			// The rest of this case binds the time, avatar and status like the text row, then
			// loads the image.
			ButtonImageHolder holder3 = (ButtonImageHolder) convertView
					.getTag();

			holder3.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 标题
			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder3.titleView.setVisibility(View.VISIBLE);
				} else {
					holder3.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder3.titleView.setVisibility(View.VISIBLE);
			}

			AvatarDisplayHelper.displayAvatar(activity.app.getAccount().profile,
					holder3.avatarView);

			switch (msg.status) {
			case ChatMsg.STATUS_OK:
				holder3.sendingView.setVisibility(View.INVISIBLE);
				holder3.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_SENDING:
				holder3.sendingView.setVisibility(View.VISIBLE);
				holder3.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_ERROR:
				holder3.sendingView.setVisibility(View.INVISIBLE);
				holder3.button.setVisibility(View.VISIBLE);
				holder3.button.setOnClickListener(resendClickListener);
				holder3.button.setTag(msg);
				break;
			}

			holder3.imageView.setTag(msg);
			holder3.imageView.setOnClickListener(imageClickListener);
			String toImageUrl;
			if (msg.msg.startsWith("/")) {
				toImageUrl = "file://" + msg.msg;
			} else {
				toImageUrl = ApiUrls.IMAGE_URL.replace("#file#",
						msg.msg);
			}
			// ImageLoader loads the image for the given URI into the row's view.
			ImageLoader.getInstance().displayImage(toImageUrl,
					holder3.imageView);
			break;
		case ITEM_TYPE_LOC_TO:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_to_loc_item,
						parent, false);
				ActionHolder holder5 = new ActionHolder(this);
				holder5.container = convertView
						.findViewById(R.id.content_view);
				holder5.locationView = (TextView) convertView
						.findViewById(R.id.to_loc);
				holder5.titleView = (TextView) convertView
						.findViewById(R.id.to_time);
				holder5.avatarView = (ImageView) convertView
						.findViewById(R.id.to_user_avatar);
				holder5.sendingView = convertView.findViewById(R.id.sending_icon);
				holder5.button = (ImageButton) convertView
						.findViewById(R.id.resend_button);
				convertView.setTag(holder5);
			}

			ActionHolder holder5 = (ActionHolder) convertView.getTag();
			
			// The label is the third piece, the place name; the first two pieces are read only
			// when the row is clicked.
			String[] arr = msg.msg.split(",");
			if (arr.length != 3) {
				holder5.locationView.setText("无效的位置信息");
			} else {
				holder5.locationView.setText(arr[2]);
			}
			holder5.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 时间标题

			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder5.titleView.setVisibility(View.VISIBLE);
				} else {
					holder5.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder5.titleView.setVisibility(View.VISIBLE);
			}

			AvatarDisplayHelper.displayAvatar(activity.app.getAccount().profile,
					holder5.avatarView);

			switch (msg.status) {
			case ChatMsg.STATUS_OK:
				holder5.sendingView.setVisibility(View.INVISIBLE);
				holder5.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_SENDING:
				holder5.sendingView.setVisibility(View.VISIBLE);
				holder5.button.setVisibility(View.INVISIBLE);
				break;
			case ChatMsg.STATUS_ERROR:
				holder5.sendingView.setVisibility(View.INVISIBLE);
				holder5.button.setVisibility(View.VISIBLE);
				holder5.button.setOnClickListener(resendClickListener);
				holder5.button.setTag(msg);
				break;
			}

			// The click target is the whole content container, not just the label.
			holder5.container.setTag(msg);
			holder5.container.setOnClickListener(locationClickListener);
			
			break;
		case ITEM_TYPE_TEXT_FROM:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_from_text_item,
						parent, false);
				TextHolder holder1 = new TextHolder(this);
				holder1.contentView = (TextView) convertView
						.findViewById(R.id.from_content);
				holder1.titleView = (TextView) convertView
						.findViewById(R.id.from_time);
				holder1.avatarView = (ImageView) convertView
						.findViewById(R.id.from_user_avatar);
				holder1.nameView = (TextView) convertView
						.findViewById(R.id.from_user_name);
				// Name visibility is set only when the row is inflated, from activity.isGroup.
				// INVISIBLE keeps the space the name takes, so the layout does not shift.
				holder1.nameView.setVisibility(activity.isGroup ? View.VISIBLE
						: View.INVISIBLE);
				convertView.setTag(holder1);
			}

			TextHolder holder1 = (TextHolder) convertView.getTag();
			holder1.contentView.setText(ChatHelper
					.buildFaceSpannable(activity.activity, msg.msg));
			holder1.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 时间标题

			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder1.titleView.setVisibility(View.VISIBLE);
				} else {
					holder1.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder1.titleView.setVisibility(View.VISIBLE);
			}

			// Avatar choice: the current member if they are the sender; otherwise the member found
			// by id; otherwise the chat partner. Only the last two tag the avatar with a member, so
			// only they respond to clicks; the first clears the tag a recycled row may carry.
			Member profile = activity.app.getProfile();
			if (profile.userId == msg.from) {
				AvatarDisplayHelper.displayAvatar(profile, holder1.avatarView);
				holder1.avatarView.setTag(null);
			} else {
				Member sender = activity.app.getMemberById(msg.from);
				if (sender != null) {
					AvatarDisplayHelper.displayAvatar(sender, holder1.avatarView);
					holder1.avatarView.setTag(sender);
				} else {
					AvatarDisplayHelper.displayAvatar(activity.member,
							holder1.avatarView);
					holder1.avatarView.setTag(activity.member);
				}
			}

			holder1.avatarView.setOnClickListener(memberClickListener);
			// In the group chat the full sender name is shown; otherwise only its first
			// character. substring(0, 1) throws if name is empty.
			if (activity.member.userId == ChatHelper.groupChatMember.userId) {
				holder1.nameView.setText(msg.name);
			} else {
				holder1.nameView.setText(msg.name.substring(0, 1));
			}
			holder1.contentView.setTag(msg);
			holder1.contentView.setLongClickable(true);
			holder1.contentView.setOnLongClickListener(copyClickListener);
			break;
		case ITEM_TYPE_VOICE_FROM:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_from_voice_item,
						parent, false);
				DoubleTextHolder holder2 = new DoubleTextHolder(this);
				holder2.voiceView = (ImageView) convertView
						.findViewById(R.id.from_voice);
				holder2.titleView = (TextView) convertView
						.findViewById(R.id.from_time);
				holder2.lengthView = (TextView) convertView
						.findViewById(R.id.voice_msg_length);
				holder2.avatarView = (ImageView) convertView
						.findViewById(R.id.from_user_avatar);
				holder2.nameView = (TextView) convertView
						.findViewById(R.id.from_user_name);
				holder2.nameView.setVisibility(activity.isGroup ? View.VISIBLE
						: View.INVISIBLE);
				convertView.setTag(holder2);
			}

			// Received voice rows bind the same time title, avatar and name rules as received text
			// rows, plus the length and play state.
			DoubleTextHolder holder2 = (DoubleTextHolder) convertView.getTag();
			holder2.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 日期时间

			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder2.titleView.setVisibility(View.VISIBLE);
				} else {
					holder2.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder2.titleView.setVisibility(View.VISIBLE);
			}


			holder2.lengthView.setText(activity.getString(R.string.voice_length, msg.length));

			// The same three-way avatar choice as the text row, including clearing the tag for the
			// current user.
			Member voiceProfile = activity.app.getProfile();
			if (voiceProfile.userId == msg.from) {
				AvatarDisplayHelper.displayAvatar(voiceProfile, holder2.avatarView);
				holder2.avatarView.setTag(null);
			} else {
				Member sender = activity.app.getMemberById(msg.from);
				if (sender != null) {
					AvatarDisplayHelper.displayAvatar(sender, holder2.avatarView);
					holder2.avatarView.setTag(sender);
				} else {
					AvatarDisplayHelper.displayAvatar(activity.member,
							holder2.avatarView);
					holder2.avatarView.setTag(activity.member);
				}
			}
			holder2.avatarView.setOnClickListener(memberClickListener);
			// The group-chat test compares against ChatHelper.groupChatMember, not the isGroup
			// flag used for visibility. Outside that chat, substring(0, 1) throws if msg.name is
			// empty.
			if (activity.member.userId == ChatHelper.groupChatMember.userId) {
				holder2.nameView.setText(msg.name);
			} else {
				holder2.nameView.setText(msg.name.substring(0, 1));
			}

			holder2.voiceView.setTag(msg);
			holder2.voiceView.setOnClickListener(voicePlayListener);
			if (msg.playing) {
				// 播放中
				holder2.voiceView
						.setImageResource(R.drawable.voice_msg_left_3);
			} else {
				holder2.voiceView
						.setImageResource(R.drawable.voice_msg_left_normal);
			}

			break;
		case ITEM_TYPE_LOC_FROM:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_from_loc_item,
						parent, false);
				TextPairHolder holder6 = new TextPairHolder(this);
				holder6.container = convertView
						.findViewById(R.id.content_view);
				holder6.locationView = (TextView) convertView
						.findViewById(R.id.from_loc);
				holder6.titleView = (TextView) convertView
						.findViewById(R.id.from_time);
				holder6.avatarView = (ImageView) convertView
						.findViewById(R.id.from_user_avatar);
				holder6.nameView = (TextView) convertView
						.findViewById(R.id.from_user_name);
				holder6.nameView.setVisibility(activity.isGroup ? View.VISIBLE
						: View.INVISIBLE);
				convertView.setTag(holder6);
			}

			TextPairHolder holder6 = (TextPairHolder) convertView.getTag();
			
			// The location label follows the same rule as the sent location row.
			String[] arr2 = msg.msg.split(",");
			if (arr2.length != 3) {
				holder6.locationView.setText("无效的位置信息");
			} else {
				holder6.locationView.setText(arr2[2]);
			}
			
			holder6.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 时间标题

			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder6.titleView.setVisibility(View.VISIBLE);
				} else {
					holder6.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder6.titleView.setVisibility(View.VISIBLE);
			}

			// The avatar choice follows the same rule as the other received rows.
			Member locProfile = activity.app.getProfile();
			if (locProfile.userId == msg.from) {
				AvatarDisplayHelper.displayAvatar(locProfile, holder6.avatarView);
				holder6.avatarView.setTag(null);
			} else {
				Member sender = activity.app.getMemberById(msg.from);
				if (sender != null) {
					AvatarDisplayHelper.displayAvatar(sender, holder6.avatarView);
					holder6.avatarView.setTag(sender);
				} else {
					AvatarDisplayHelper.displayAvatar(activity.member,
							holder6.avatarView);
					holder6.avatarView.setTag(activity.member);
				}
			}

			// The location container and the avatar get separate listeners: one opens the map
			// target, the other the member page.
			holder6.container.setTag(msg);
			holder6.container.setOnClickListener(locationClickListener);
			holder6.avatarView.setOnClickListener(memberClickListener);
			if (activity.member.userId == ChatHelper.groupChatMember.userId) {
				holder6.nameView.setText(msg.name);
			} else {
				holder6.nameView.setText(msg.name.substring(0, 1));
			}
			
			break;
		case ITEM_TYPE_IMAGE_FROM:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.chat_from_image_item,
						parent, false);
				TextImageHolder holder4 = new TextImageHolder(this);
				holder4.imageView = (ImageView) convertView
						.findViewById(R.id.from_image);
				holder4.titleView = (TextView) convertView
						.findViewById(R.id.from_time);
				holder4.avatarView = (ImageView) convertView
						.findViewById(R.id.from_user_avatar);
				holder4.nameView = (TextView) convertView
						.findViewById(R.id.from_user_name);
				holder4.nameView.setVisibility(activity.isGroup ? View.VISIBLE
						: View.INVISIBLE);
				convertView.setTag(holder4);
			}

			// Received image rows combine the received-row time, avatar and name rules with the
			// image URL rule of sent image rows.
			TextImageHolder holder4 = (TextImageHolder) convertView.getTag();

			holder4.titleView.setText(CommonUtils.formatDateTime(msg.time)); // 日期时间

			if (position != 0) {
				ChatMsg preMsg = getItem(position - 1);
				if (shouldShowTime(preMsg, msg)) {
					holder4.titleView.setVisibility(View.VISIBLE);
				} else {
					holder4.titleView.setVisibility(View.GONE);
				}
			} else { // 第一个元素，一定显示时间标题title
				holder4.titleView.setVisibility(View.VISIBLE);
			}

			Member imageProfile = activity.app.getProfile();
			if (imageProfile.userId == msg.from) {
				AvatarDisplayHelper.displayAvatar(imageProfile, holder4.avatarView);
				holder4.avatarView.setTag(null);
			} else {
				Member sender = activity.app.getMemberById(msg.from);
				if (sender != null) {
					AvatarDisplayHelper.displayAvatar(sender, holder4.avatarView);
					holder4.avatarView.setTag(sender);
				} else {
					AvatarDisplayHelper.displayAvatar(activity.member,
							holder4.avatarView);
					holder4.avatarView.setTag(activity.member);
				}
			}
			holder4.avatarView.setOnClickListener(memberClickListener);
			if (activity.member.userId == ChatHelper.groupChatMember.userId) {
				holder4.nameView.setText(msg.name);
			} else {
				holder4.nameView.setText(msg.name.substring(0, 1));
			}

			holder4.imageView.setTag(msg);
			holder4.imageView.setOnClickListener(imageClickListener);
			// A path starting with "/" loads from local storage; any other value loads from the
			// server URL template.
			String fromImageUrl;
			if (msg.msg.startsWith("/")) {
				fromImageUrl = "file://" + msg.msg;
			} else {
				fromImageUrl = ApiUrls.IMAGE_URL.replace("#file#", msg.msg);
			}
			ImageLoader.getInstance().displayImage(fromImageUrl,
					holder4.imageView);
			break;
		}
		// A type outside the eight cases would return convertView unchanged, but getItemViewType
		// only produces the eight handled values.
		return convertView;
	}

	/**
	 * Set once in the constructor and shared by all row types.
	 */
	private LayoutInflater inflater;
}
