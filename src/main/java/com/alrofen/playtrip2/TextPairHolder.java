package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of an incoming location.
 */
class TextPairHolder {
	TextView locationView;
	ImageView avatarView;
	View container;
	TextView titleView;
	TextView nameView;
	
	final ChatMsgAdapter adapter;
	TextPairHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
