package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for one ChatMsgAdapter row layout.
 */
class TextImageHolder {
	TextView timeView;
	ImageView avatarView;
	TextView titleView;
	ImageView iconView;
	
	final ChatMsgAdapter adapter;
	TextImageHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
