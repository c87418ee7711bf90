package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of incoming voice.
 */
class DoubleTextHolder {
	TextView nameView;
	ImageView voiceView;
	TextView titleView;
	ImageView avatarView;
	TextView lengthView;
	
	final ChatMsgAdapter adapter;
	DoubleTextHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
