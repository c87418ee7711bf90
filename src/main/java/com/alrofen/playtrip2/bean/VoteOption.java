/*
 * A vote task's choice, carried between Android components as a Parcel that holds only its option
 * text.
 */
package com.alrofen.playtrip2.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One choice of a Vote task.
 */
public class VoteOption implements Parcelable {

	public String option;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(option);
	}

	public static final Creator<VoteOption> CREATOR = new Creator<VoteOption>() {

		@Override
		public VoteOption[] newArray(int size) {
			return new VoteOption[size];
		}

		@Override
		public VoteOption createFromParcel(Parcel source) {
			VoteOption op = new VoteOption();
			// Reads back the one string that writeToParcel wrote, so any added field must be
			// written and read in the same order.
			op.option = source.readString();
			return op;
		}
	};
}
