package com.alrofen.playtrip2.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current user's answer to a task (for a vote, the chosen option's text).
 */
public class VoteResult implements Parcelable {

	public String result;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(result);
	}

	/**
	 * Reads back the one string written above, null included. Both sides must change together if a
	 * field is added.
	 */
	public static final Creator<VoteResult> CREATOR = new Creator<VoteResult>() {

		@Override
		public VoteResult[] newArray(int size) {
			return new VoteResult[size];
		}

		@Override
		public VoteResult createFromParcel(Parcel source) {
			VoteResult r = new VoteResult();
			r.result = source.readString();
			return r;
		}
	};
}
