package com.alrofen.playtrip2.chat;

/**
 * Base of the messages another user sent: the sender's id, name and avatar. The subclasses declare
 * their own content fields (Gson refuses a field name twice in one hierarchy).
 */
public abstract class InboundUserMessage extends ChatMessage {

	/**
	 * Gson fills these private fields by reflection from JSON keys of the same names, so renaming
	 * a field changes the wire format.
	 */
	private long userId;
	private String userName;
	private String avatar;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
