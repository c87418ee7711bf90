/*
 * Turns taps, double taps, drags and flings on ZoomImageView into actions on that view. A single
 * tap reports the view to its callback. A double tap toggles between fit-to-screen and 1:1 scale
 * using the view's fitted flag. A scroll pans the view. A fling starts a thread that keeps panning
 * with decaying speed until the motion slows or the next touch-down stops it. The flingThread
 * field is the stop signal: clearing it ends the loop.
 */
package com.alrofen.playtrip2.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ZoomImageView view;

	ZoomGestureListener(ZoomImageView view) {
		this.view = view;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		stopFling();
		return true;
	}

	// 被点击一次之后调用
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if (view.listener != null) {
			view.listener.onResult(view);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		if (view.fitted) {
			view.fitted = false;
			view.resetZoom();
		} else {
			view.fitted = true;
			view.fitToScreen();
		}
		view.invalidate();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The distances are the previous position minus the current one, so they are negated to
		// make the image follow the finger.
		view.moveBy(-distanceX, -distanceY);
		return true;
	}

	float friction = 0.96f;
	float minSpeed = 0.02f;
	/**
	 * Clears the field so the loop exits at its next check, then joins the thread, so no further
	 * moves happen after this returns.
	 */
	synchronized private void stopFling() {
		if (flingThread != null) {
			Thread t = flingThread;
			flingThread = null;
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	volatile Thread flingThread;

	synchronized private void startFling(final float vx, final float vy) {
		// Flings only when the scaled image is larger than the view in at least one dimension.
		if (view.scaledWidth > view.viewWidth || view.scaledHeight > view.viewHeight) {
			stopFling();
			flingThread = new Thread() {
				public void run() {
					long lastTs = System.currentTimeMillis();
					float x = vx;
					float y = vy;
					while (flingThread != null) {
						long thisTs = System.currentTimeMillis();
						long elapsed = thisTs - lastTs;
						// Velocity is in pixels per millisecond and is scaled by the real time
						// elapsed since the previous tick, not by the nominal 20 ms. At 0.96 decay
						// per tick, a speed of 2 px/ms drops below 0.02 after about 113 ticks.
						view.moveBy(elapsed * x, elapsed * y);
						x *= friction;
						y *= friction;
						if ((Math.abs(x) < minSpeed) && (Math.abs(y) < minSpeed)) {
							break;
						}
						try {
							Thread.sleep(20);
							lastTs = thisTs;
						} catch (InterruptedException e) {
							e.printStackTrace();
							lastTs = thisTs;
						}
					}
					flingThread = null;
				}
			};
			flingThread.start();
		}
	}

	
	@Override
	public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
		// The detector reports pixels per second. Dividing by 1000 gives pixels per millisecond,
		// which matches the millisecond timing of the fling loop.
		startFling(velocityX / 1000, velocityY / 1000);
		return true;
	}

}
