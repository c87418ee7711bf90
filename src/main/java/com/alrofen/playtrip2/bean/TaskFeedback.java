/*
 * Parcelable record of one member's response to a task: contact details, a group id, the chosen
 * option and whether it was read. createFromParcel reads the fields in the order writeToParcel
 * writes them, so the two must change together.
 */
package com.alrofen.playtrip2.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskFeedback implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<TaskFeedback> CREATOR=new Creator<TaskFeedback>() {
		
		@Override
		public TaskFeedback[] newArray(int size) {
			return new TaskFeedback[size];
		}
		
		@Override
		public TaskFeedback createFromParcel(Parcel source) {
			TaskFeedback feedback=new TaskFeedback();
			feedback.userId=source.readLong();
			feedback.name=source.readString();
			feedback.avatar=source.readString();
			feedback.mobile=source.readString();
			feedback.email=source.readString();
			feedback.group=source.readLong();
			feedback.option=source.readString();
			// readed travels as an int, 1 for true and 0 for false; any other value read back
			// becomes false.
			feedback.readed=source.readInt()==1;
			return feedback;
		}
	};
	
	public long userId;
	
	public String name;
	
	public String avatar;
	
	public String mobile;
	
	public String email;
	
	public long group;
	
	public String option;
	
	public boolean readed;

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.userId);
		dest.writeString(this.name);
		dest.writeString(this.avatar);
		dest.writeString(this.mobile);
		dest.writeString(this.email);
		dest.writeLong(this.group);
		dest.writeString(option);
		dest.writeInt(readed?1:0);
	}

}
