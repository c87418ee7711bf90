/*
 * Sorts member groups by name but places every name that starts with a dash, such as UNGROUP,
 * after the others.
 */
package com.alrofen.playtrip2.bean;

import com.alrofen.playtrip2.MemberListAdapter;

import java.util.List;

public class GroupedMember implements Comparable<GroupedMember> {
	public static final String UNGROUP = "-未分组-";
	public String groupName;
	public List<Member> members;
	public MemberListAdapter adapter;
	@Override
	public int compareTo(GroupedMember other) {
		int r = groupName.compareTo(other.groupName);
		if (groupName.startsWith("-")) {
			// When both names start with a dash, plain string order decides.
			return other.groupName.startsWith("-") ? r : 1;
		} else {
			return other.groupName.startsWith("-") ? -1 : r;
		}
	}
}
