package com.alrofen.playtrip2.bean;

import java.util.List;

/**
 * 用于统计投票分组信息用的member
 *
 */
public class TaskGroupedMember {

	// 该分组内的成员
	public List<TaskMember> members;
	// 分组名
	public String groupName;
}
