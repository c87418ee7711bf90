/*
 * Caches the group-name view of an inflated header row for reuse.
 */
package com.alrofen.playtrip2;

import android.widget.TextView;

class GroupViewHolder {
	final MemberListAdapter adapter;
	GroupViewHolder(MemberListAdapter adapter) {
		this.adapter = adapter;
	}
	TextView groupName;
}
