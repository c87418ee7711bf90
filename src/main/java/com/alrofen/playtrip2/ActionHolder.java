package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter action row with a divider.
 */
class ActionHolder {
	View container;
	TextView timeView;
	TextView titleView;
	ImageView iconView;
	ImageButton button;
	View divider;
	
	final ChatMsgAdapter adapter;
	ActionHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
