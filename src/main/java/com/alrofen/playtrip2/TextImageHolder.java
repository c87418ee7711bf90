package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of an incoming image.
 */
class TextImageHolder {
	TextView nameView;
	ImageView imageView;
	TextView titleView;
	ImageView avatarView;
	
	final ChatMsgAdapter adapter;
	TextImageHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
