package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row with a subtitle.
 */
class DoubleTextHolder {
	TextView timeView;
	ImageView secondIconView;
	TextView titleView;
	ImageView iconView;
	TextView subtitleView;
	
	final ChatMsgAdapter adapter;
	DoubleTextHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
