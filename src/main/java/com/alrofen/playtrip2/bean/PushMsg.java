/*
 * Represents a push notification parsed from JSON, whose type string is compared against the
 * constants below.
 */
package com.alrofen.playtrip2.bean;

import com.google.gson.GsonBuilder;

public class PushMsg {

	public static final String NEW_MSG = "NEW_MSG";
	public static final String NEW_GROUP_MSG = "NEW_GROUP_MSG";
	public static final String NEW_FEEDBACK = "NEW_FEEDBACK";
	public static final String NEW_TASK = "NEW_TASK";
	public static final String NEW_ALARM_TASK = "NEW_ALARM_TASK";
	public static final String MEMBER_ACTIVE = "MEMBER_ACTIVE";
	public static final String MEMBER_DEACTIVE = "MEMBER_DEACTIVE";

	public String msgType;
	public String sender;
	public String content;
	public String userName;
	public String ext;

	public static PushMsg parse(String msg) {
		// Gson fills fields by matching JSON keys to field names. A key with no field is ignored,
		// a missing key leaves the field null, and null input gives null.
		return new GsonBuilder().create().fromJson(msg, PushMsg.class);
	}

	@Override
	public String toString() {
		return "PushMsg [msgType=" + msgType + ", sender=" + sender
				+ ", content=" + content + ", userName=" + userName + ", ext="
				+ ext + "]";
	}
	
}
