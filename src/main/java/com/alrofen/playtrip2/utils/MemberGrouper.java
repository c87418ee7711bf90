package com.alrofen.playtrip2.utils;

import android.app.ActivityThread;
import android.content.Context;

import com.alrofen.playtrip2.App;
import com.alrofen.playtrip2.bean.GroupedMember;
import com.alrofen.playtrip2.bean.Member;
import com.alrofen.playtrip2.bean.MemberGroup;
import com.alrofen.playtrip2.bean.TaskGroupedMember;
import com.alrofen.playtrip2.bean.TaskMember;
import com.alrofen.playtrip2.bean.VoteOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class MemberGrouper {

	/**
	 * One group per option, in option order, even when empty. Entries without a member are left
	 * out.
	 */
	public static List<TaskGroupedMember> groupByVote(List<TaskMember> members, Context context, VoteOption[] options) {
		List<TaskGroupedMember> groups = new ArrayList<TaskGroupedMember>();
		for (VoteOption option : options) {
			TaskGroupedMember group = new TaskGroupedMember();
			group.groupName = option.option;
			group.members = new ArrayList<TaskMember>();
			for (TaskMember m : members) {
				// The vote must equal the option's text exactly. A vote matching no option lands
				// in no group, and one matching two equal options lands in both.
				if (m.member != null && m.voteGroup != null && m.voteGroup.equals(option.option)) {
					group.members.add(m);
				}
			}
			groups.add(group);
		}
		return groups;
	}

	/**
	 * One group per group name held by App (members of an unknown group go to UNGROUP), sorted
	 * as GroupedMember orders them.
	 */
	public static List<GroupedMember> groupByGroup(List<Member> members) {
		// No Context is passed in, so the App is the process's application.
		App app = (App) ActivityThread.currentApplication();
		// LinkedHashMap keeps first-seen order, and the stable sort below keeps that order among
		// groups that compare equal.
		LinkedHashMap<String, GroupedMember> map = new LinkedHashMap<String, GroupedMember>();
		for (Member m : members) {
			MemberGroup mg = app.getMemberGroupById(m.group);
			// A missing group and a group without a name both go to UNGROUP.
			String name = mg == null || mg.groupName == null ? GroupedMember.UNGROUP : mg.groupName;
			GroupedMember group = map.get(name);
			if (group == null) {
				group = new GroupedMember();
				group.groupName = name;
				group.members = new ArrayList<Member>();
				map.put(name, group);
			}
			group.members.add(m);
		}
		List<GroupedMember> groups = new ArrayList<GroupedMember>(map.values());
		Collections.sort(groups);
		return groups;
	}
}
