package com.alrofen.playtrip2;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row widget cache for a ChatMsgAdapter media row with a preview image.
 */
class MediaHolder {
	TextView subtitleView;
	View container;
	ImageView previewView;
	TextView titleView;
	ImageView iconView;
	ImageButton button;
	
	final ChatMsgAdapter adapter;
	MediaHolder(ChatMsgAdapter adapter){
		this.adapter = adapter;
	}
}
