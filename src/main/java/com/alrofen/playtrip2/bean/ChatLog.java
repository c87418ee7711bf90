/*
 * Maps a one-to-one chat history record to a ChatMsg.
 */
package com.alrofen.playtrip2.bean;

import android.text.TextUtils;

public class ChatLog {

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_AUDIO = "AUDIO";
	public static final String TYPE_IMAGE = "IMAGE";

	public long userMessageId;
	public String messageType;
	public long receiver;
	public String content;
	public String extra;
	public long createTime;
	public Member sender;

	public ChatMsg convert() {
		if (messageType == null || sender == null)
			return null;
		int type;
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
				// extra is parsed into length: "12" gives 12, while a non-numeric value is logged
				// and leaves 0.
				length = Integer.parseInt(extra);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new ChatMsg(-1, sender.userId, sender.avatar, sender.name, type,
				content, createTime, length);
	}

}
