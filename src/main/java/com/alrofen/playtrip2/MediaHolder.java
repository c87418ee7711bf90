package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of outgoing voice.
 */
class MediaHolder {
	TextView lengthView;
	View sendingView;
	ImageView voiceView;
	TextView titleView;
	ImageView avatarView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	MediaHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
