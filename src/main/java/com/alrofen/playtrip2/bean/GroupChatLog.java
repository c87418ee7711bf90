/*
 * Maps a group chat history record to a ChatMsg and renders every field as text.
 */
package com.alrofen.playtrip2.bean;

import android.text.TextUtils;

public class GroupChatLog {

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_AUDIO = "AUDIO";
	public static final String TYPE_IMAGE = "IMAGE";

	public long chatroomMessageId;
	public long userId;
	public long chatroomId;
	public String messageType;
	public String content;
	public long createTime;
	public Member sender;
	public String extra;

	public ChatMsg convert() {
		if (messageType == null || sender == null)
			return null;
		int type;
		// Only the first letter picks the type. Unknown types, or a null type or sender, return
		// null. Group records map to the plain TEXT, IMAGE and VOICE codes rather than the GROUP
		// ones.
		switch (messageType.charAt(0)) {
		case 'T':
			type = ChatMsg.TYPE_TEXT;
			break;
		case 'I':
			type = ChatMsg.TYPE_IMAGE;
			break;
		case 'A':
			type = ChatMsg.TYPE_VOICE;
			break;
		default:
			type = -1;
			break;
		}
		if (type == -1)
			return null;
		int length = 0;
		if (!TextUtils.isEmpty(extra)) {
			try {
				length = Integer.parseInt(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The sender id comes from userId, while the avatar and name come from the sender object;
		// the sequence number is -1.
		return new ChatMsg(-1, userId, sender.avatar, sender.name, type,
				content, createTime, length);
	}

	@Override
	public String toString() {
		return "GroupChatLog [chatroomMessageId=" + chatroomMessageId
				+ ", userId=" + userId + ", chatroomId=" + chatroomId
				+ ", messageType=" + messageType + ", content=" + content
				+ ", createTime=" + createTime + ", sender=" + sender
				+ ", extra=" + extra + "]";
	}

}
