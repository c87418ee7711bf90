package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter text row with a button.
 */
class TextButtonHolder {
	TextView timeView;
	View container;
	ImageView iconView;
	TextView titleView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	TextButtonHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
