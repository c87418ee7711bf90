/*
 * Holds one member group's name, adult and child counts, source, comment, payment amount and
 * status, contacts and chatroom id; toString lists every field on one line.
 */
package com.alrofen.playtrip2.bean;

public class MemberGroup {

	public long groupId;
	public String groupName;
	public int adultCount;
	public int childrenCount;
	public String source;
	public String comment;
	public double cashIn;
	public boolean cashInStatus;
	public String contacts;
	public long chatroomId;

	@Override
	public String toString() {
		return "MemberGroup [groupId=" + groupId + ", groupName=" + groupName
				+ ", adultCount=" + adultCount + ", childrenCount="
				+ childrenCount + ", source=" + source + ", comment="
				+ comment + ", cashIn=" + cashIn + ", cashInStatus="
				+ cashInStatus + ", contacts=" + contacts + ", chatroomId="
				+ chatroomId + "]";
	}

}
