/*
 * Supplies the main screen's pages, in order TaskFragment, SessionFragment, ScheduleFragment and
 * InfoFragment. The page count comes from the length of the titles array (4), so the titles must
 * stay in step with the cases in getItem.
 */
package com.alrofen.playtrip2;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class MainPagerAdapter extends FragmentPagerAdapter {
    final MainActivity activity;
    private String[] titles = {"通知", "成员", "行程", "信息"};
	public MainPagerAdapter(MainActivity activity, FragmentManager fm) {
		super(fm);
		this.activity = activity;
	}

	// returns the fragment for the given page
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new TaskFragment();
			break;
		case 1:
			fragment = new SessionFragment();
			break;
		case 2:
			fragment = new ScheduleFragment();
			break;
		case 3:
			fragment = new InfoFragment();
			break;
		// Positions outside 0 to 3 return null.
		default:
			break;
		}

		return fragment;
	}

	// page count
	@Override
	public int getCount() {
		return titles.length;
	}
}
