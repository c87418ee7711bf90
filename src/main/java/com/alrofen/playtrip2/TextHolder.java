package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter text row.
 */
class TextHolder {
	TextView timeView;
	ImageView iconView;
	TextView titleView;
	TextView descView;
	
	final ChatMsgAdapter adapter;
	TextHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
