/*
 * Shows one face icon image per list item, taken from the adapter's items. A row view is inflated
 * only when no recycled view is passed in, and its holder is kept as the view's tag so a reused
 * view skips the inflate and lookup.
 */
package com.alrofen.playtrip2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alrofen.playtrip2.bean.FaceIcon;

class BigFaceAdapter extends ArrayAdapter<FaceIcon> {

	private LayoutInflater inflater;
	final ChatActivity chatActivity;

	public BigFaceAdapter(ChatActivity chatActivity, Context context) {
		super(context, 0);
		this.chatActivity = chatActivity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder holder = null;
		FaceIcon icon = getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.big_face_item, parent, false);
			holder = new ImageHolder(this);
			holder.iconView = (ImageView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		// This runs for both new and recycled rows, so a reused view is always reset to the icon
		// resource of the current position.
		holder.iconView.setImageResource(icon.res);
		return convertView;
	}

}
