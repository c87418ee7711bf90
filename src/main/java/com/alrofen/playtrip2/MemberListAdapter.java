/*
 * Shows a list that mixes group header rows and member rows, where an item with a non-null label
 * is a header. getView picks a layout by view type and inflates it only when no recycled view is
 * given. It stores a holder in the view's tag so later calls skip the lookups. Member rows get the
 * avatar through the owning activity's app and compare the member's group with the activity's
 * current group.
 */
package com.alrofen.playtrip2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrofen.playtrip2.utils.AvatarDisplayHelper;

public class MemberListAdapter extends ArrayAdapter<MemberListItem> {

	private LayoutInflater inflater;
	final MemberListActivity activity;

	public MemberListAdapter(MemberListActivity activity, Context context) {
		// Resource id 0 is passed because getView inflates each row itself.
		super(context, 0);
		this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only member rows, which have no label, are clickable; headers are disabled, which is why
		// areAllItemsEnabled returns false.
		return activity.adapter.getItem(position).label == null;
	}

	// items with a label are group headers (type 0), the rest are members (type 1)
	@Override
	public int getItemViewType(int position) {
		if (getItem(position).label == null) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public int getViewTypeCount() {
		// Types 0 and 1 must stay below this count. The list keeps separate recycled views per
		// type, so a header view never reaches the member branch and its tag cast.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		MemberListItem item = getItem(position);
		switch (type) {
		case 0:
			GroupViewHolder groupHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_item_group,
						parent, false);
				groupHolder = new GroupViewHolder(this);
				groupHolder.groupName = (TextView) convertView
						.findViewById(R.id.group_name);
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupViewHolder) convertView.getTag();
			}
			groupHolder.groupName.setText(item.label);
			break;
		case 1:
			MemberViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_item, parent,
						false);
				holder = new MemberViewHolder(this);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.member_avatar);
				holder.noNumber = convertView.findViewById(R.id.no_number);
				holder.name = (TextView) convertView
						.findViewById(R.id.member_name);
				holder.description = (TextView) convertView.findViewById(R.id.member_des);
				convertView.setTag(holder);
			} else {
				holder = (MemberViewHolder) convertView.getTag();
			}
			AvatarDisplayHelper.displayAvatar(activity.app.getMemberById(item.member.userId), holder.avatar);
			// Names outside the user's group show only their first character.
			holder.name.setText(item.member.group == activity.currentGroup ? item.member.name : item.member.name.substring(0, 1));
			holder.description.setText(item.member.source);
			break;
		}
		return convertView;
	}

}
