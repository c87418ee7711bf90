package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter row of an outgoing image.
 */
class ButtonImageHolder {
	TextView titleView;
	ImageView imageView;
	View sendingView;
	ImageView avatarView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	ButtonImageHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
