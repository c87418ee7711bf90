package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of incoming text.
 */
class TextHolder {
	TextView contentView;
	ImageView avatarView;
	TextView titleView;
	TextView nameView;
	
	final ChatMsgAdapter adapter;
	TextHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
