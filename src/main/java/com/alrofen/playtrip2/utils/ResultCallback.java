package com.alrofen.playtrip2.utils;

/**
 * Called by ZoomImageView on a single tap.
 */
public interface ResultCallback {
    /**
     * Receives the tapped view, so one callback can serve several views.
     */
    void onResult(ZoomImageView view);
}
