package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row with title and description.
 */
class TextPairHolder {
	TextView timeView;
	ImageView iconView;
	View container;
	TextView titleView;
	TextView descView;
	
	final ChatMsgAdapter adapter;
	TextPairHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
