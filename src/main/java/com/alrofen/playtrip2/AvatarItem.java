package com.alrofen.playtrip2;

import android.widget.ImageView;

class AvatarItem {
    final FaceAdapter model;
	AvatarItem(FaceAdapter model) {
        this.model = model;
	}
    ImageView avatar;
}
