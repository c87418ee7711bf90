package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row with a button.
 */
class ButtonImageHolder {
	TextView titleView;
	ImageView avatarView;
	View container;
	ImageView iconView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	ButtonImageHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
