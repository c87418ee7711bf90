/*
 * Wraps a Member with a read flag and a vote group label, and orders members read before unread,
 * then activated before not, then with a mobile number before without.
 */
package com.alrofen.playtrip2.bean;

import android.text.TextUtils;

public class TaskMember implements Comparable<TaskMember> {
	// 用于统计分组用的分组信息
	public String voteGroup;
	// 区分未读已读
	public boolean readed;
	// 成员信息
	public Member member;

	@Override
	public int compareTo(TaskMember another) {
		// 优先级 readed>激活的> 手机接收的
		int result=-1;
		if(readed!=another.readed){
			result=readed?-1:1;
		} else {
			if(this.member.activated==another.member.activated){
				if(TextUtils.isEmpty(this.member.mobile)){
					result=TextUtils.isEmpty(another.member.mobile)?0:1;
				} else {
					result=TextUtils.isEmpty(another.member.mobile)?-1:0;
				}
			} else {
				result=this.member.activated?-1:1;
			}
		}
		return result;
	}
}
