package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of outgoing text.
 */
class TextButtonHolder {
	TextView contentView;
	View sendingView;
	ImageView avatarView;
	TextView titleView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	TextButtonHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
