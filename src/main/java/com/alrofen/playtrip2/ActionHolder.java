package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of an outgoing location.
 */
class ActionHolder {
	View container;
	TextView locationView;
	TextView titleView;
	ImageView avatarView;
	ImageButton button;
	View sendingView;
	
	final ChatMsgAdapter adapter;
	ActionHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
