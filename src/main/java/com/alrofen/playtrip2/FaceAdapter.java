/*
 * Supplies one image row per FaceIcon, showing each item's res drawable. Rows are inflated from
 * face_item once and then reused; the inflated root is itself the ImageView, kept in an AvatarItem
 * set as the view's tag.
 */
package com.alrofen.playtrip2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alrofen.playtrip2.bean.FaceIcon;

class FaceAdapter extends ArrayAdapter<FaceIcon> {
	private LayoutInflater inflater;
	final ChatActivity chatActivity;

	public FaceAdapter(ChatActivity chatActivity, Context context) {
		super(context, 0);
		this.chatActivity = chatActivity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		AvatarItem holder;
		final FaceIcon item = getItem(position);
		if (convertView == null) {
			view = inflater.inflate(R.layout.face_item, parent, false);
			holder = new AvatarItem(this);
			holder.avatar = (ImageView) view;
			view.setTag(holder);
		} else {
			view = convertView;
			// A recycled row already carries the AvatarItem set when it was inflated.
			holder = (AvatarItem) view.getTag();
		}
		holder.avatar.setImageResource(item.res);
		return view;
	}
}
