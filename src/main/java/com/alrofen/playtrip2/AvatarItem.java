/*
 * Holds an avatar image view along with the face adapter that created it.
 */
package com.alrofen.playtrip2;

import android.widget.ImageView;

class AvatarItem {
    final FaceAdapter adapter;
	AvatarItem(FaceAdapter adapter) {
        this.adapter = adapter;
	}
    ImageView avatar;
}
