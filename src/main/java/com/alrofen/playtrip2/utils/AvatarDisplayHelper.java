package com.alrofen.playtrip2.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Member;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AvatarDisplayHelper {

	/**
	 * A null member or one without an avatar gets a null uri, for which ImageLoader shows App's
	 * default image (and drops any load still pending for a recycled view).
	 */
	public static void displayAvatar(Member member, ImageView view) {
		String uri = null;
		if (member != null && !TextUtils.isEmpty(member.avatar)) {
			// AVATAR_URL holds a #file# placeholder, and every occurrence is replaced by the
			// avatar's file name.
			uri = ApiUrls.AVATAR_URL.replace("#file#", member.avatar);
		}
		ImageLoader.getInstance().displayImage(uri, view);
	}

	/** The header shows the same picture, cropped by the view. */
	public static void displayHeaderBackground(Member member, ImageView view) {
		// Uses the same uri as the avatar, so a null member clears this view too.
		displayAvatar(member, view);
	}
}
