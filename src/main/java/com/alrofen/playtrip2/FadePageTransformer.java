package com.alrofen.playtrip2;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Fades pages toward minAlpha as they move off centre; fully off-screen pages become invisible.
 */
public class FadePageTransformer implements ViewPager.PageTransformer {

	// to create fading the value need to be extremely low
	private static float minAlpha = 0.2f;

	@Override
	public void transformPage(View view, float position) {
		if (position < -1) { // [-Infinity,-1) This page is way off-screen to the left.
			view.setAlpha(0);
		} else if (position <= 1) { // [-1,1]
			// Example: position 0.5 gives scale 0.5 and alpha 0.2 + 0.5*0.8 = 0.6.
			float scaleFactor =  1 - Math.abs(position);
			if (position == 0) {
				view.setAlpha(1);
			} else if (position >0) {
				view.setAlpha(minAlpha + scaleFactor * (1 - minAlpha));
			} else if (position <0) {
				view.setAlpha(minAlpha + scaleFactor * (1 - minAlpha));
			}
		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			view.setAlpha(0);
		}
	}
}
