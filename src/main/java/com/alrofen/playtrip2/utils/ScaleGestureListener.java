/*
 * Forwards pinch gestures to ZoomImageView. Starting a pinch clears its fitted flag, and each step
 * multiplies the current scale by the detector's factor through zoomTo.
 */
package com.alrofen.playtrip2.utils;

import android.view.ScaleGestureDetector;

class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ZoomImageView view;

	ScaleGestureListener(ZoomImageView view) {
		this.view = view;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		view.fitted = false;
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.zoomTo(view.scale * detector.getScaleFactor());
		return true;
	}

}
