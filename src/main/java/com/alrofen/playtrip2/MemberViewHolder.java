/*
 * Holds the avatar, name, description and no-number views of a member row, cached in its tag.
 */
package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class MemberViewHolder {
	final MemberListAdapter adapter;
	MemberViewHolder(MemberListAdapter adapter) {
		this.adapter = adapter;
	}
	ImageView avatar;
	View noNumber;
	TextView name;
	TextView description;
}
