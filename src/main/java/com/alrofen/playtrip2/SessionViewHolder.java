/*
 * Caches one session row's child views so SessionAdapter can refill a recycled row without looking
 * them up again.
 */
package com.alrofen.playtrip2;

import android.widget.ImageView;
import android.widget.TextView;

class SessionViewHolder {
    final SessionAdapter owner;
	SessionViewHolder(SessionAdapter owner) {
        this.owner = owner;
	}	ImageView         icon;
    TextView          title;
    TextView          subtitle;
    TextView          time;
    ImageView         badge;
}
