/*
 * Orders sessions by ascending id and breaks ties so that the newer time comes first.
 */
package com.alrofen.playtrip2.bean;

public class ChatSession implements Comparable<ChatSession> {

	public long id;
	public Member who;
	public long time;
	public int newMsgCount;
	public String msg;
	public String name;

	@Override
	public int compareTo(ChatSession other) {
		if (id < other.id) {
			return -1;
		}
		if (id > other.id) {
			return 1;
		}
		// The arguments are reversed, so time 9 sorts before time 5.
		return Long.compare(other.time, time);
	}

}
