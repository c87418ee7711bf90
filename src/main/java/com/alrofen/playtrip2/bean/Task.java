/*
 * Holds one trip task and lets it pass between Android components as a Parcelable, with static
 * tables that give each of the five task types a display name, a color and a drawable icon. The
 * three lookup methods read those tables and fall back to a default when the type is missing from
 * them. Tasks sort newest first by createTime. writeToParcel and CREATOR.createFromParcel must
 * handle the fields in exactly the same order, because a Parcel carries no field names.
 */
package com.alrofen.playtrip2.bean;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.alrofen.playtrip2.R;

import java.util.Arrays;
import java.util.HashMap;

public class Task implements Parcelable, Comparable<Task> {

	public static final String TaskType_Vote = "Vote";
	public static final String TaskType_Announcement = "Announcement";
	public static final String TaskType_Alarm = "Alarm";
	public static final String TaskType_Location = "Location";
	public static final String TaskType_Rate = "Rate";
	/**
	 * All three maps are keyed by the TaskType_ constants and are filled once by the static block
	 * below.
	 */
	public static final HashMap<String,String> TYPES_MAP_STRING=new HashMap<String,String>();
	public static final HashMap<String,Integer> TYPES_MAP_COLORS=new HashMap<String,Integer>();
	public static final HashMap<String,Integer> TYPES_MAP_ICONS=new HashMap<String,Integer>();
	static {
		TYPES_MAP_STRING.put(Task.TaskType_Announcement, "公告");
		TYPES_MAP_STRING.put(Task.TaskType_Alarm, "闹钟");
		TYPES_MAP_STRING.put(Task.TaskType_Vote, "投票");
		TYPES_MAP_STRING.put(Task.TaskType_Location, "收集位置");
		TYPES_MAP_STRING.put(Task.TaskType_Rate, "评价");

		TYPES_MAP_COLORS.put(Task.TaskType_Announcement, -10836821);
		TYPES_MAP_COLORS.put(Task.TaskType_Alarm, -6451623);
		TYPES_MAP_COLORS.put(Task.TaskType_Vote, -6059846);
		TYPES_MAP_COLORS.put(Task.TaskType_Location, -10440855);
		TYPES_MAP_COLORS.put(Task.TaskType_Rate, -12665881);

		TYPES_MAP_ICONS.put(Task.TaskType_Announcement, R.drawable.type_icon_announcement);
		TYPES_MAP_ICONS.put(Task.TaskType_Alarm, R.drawable.type_icon_alarm);
		TYPES_MAP_ICONS.put(Task.TaskType_Vote, R.drawable.type_icon_vote);
		TYPES_MAP_ICONS.put(Task.TaskType_Location, R.drawable.type_icon_location);
		TYPES_MAP_ICONS.put(Task.TaskType_Rate, R.drawable.type_icon_rate);
	}

	/**
	 * A type missing from the map, null included, gets the same label as Announcement, so it is
	 * shown as an announcement.
	 */
	public static String getTypeName(String type){
		String typeString=TYPES_MAP_STRING.get(type);
		if(typeString==null) typeString="公告";
		return typeString;
	}
	
	/**
	 * A type missing from the map gets Color.RED rather than the announcement color, unlike the
	 * name and icon lookups.
	 */
	public static int getTypeNameColor(String type){
		Integer typeColor=TYPES_MAP_COLORS.get(type);
		// Like the stored colors, the red fallback has full alpha.
		if(typeColor==null) typeColor=Color.RED;
		return typeColor;
	}
	
	/**
	 * A type missing from the map falls back to the announcement icon, matching getTypeName.
	 */
	public static int getTypeIcon(String type){
		Integer typeIcon=TYPES_MAP_ICONS.get(type);
		if(typeIcon==null) typeIcon=R.drawable.type_icon_announcement;
		return typeIcon;
	}
	
	public long taskId;
	
	public long tripId;
	
	public long userId;
	
	public long createTime;
	
	public int status;
	
	public String taskType;
	
	public String desc;
	
	public double lat;
	
	public double lng;
	
	public String addr;
	
	public long when;
	
	public String attachmentType;
	
	public String attachmentContent;
	
	public String attachmentCover;
	
	public String tag;
	
	public VoteResult result;
	
	public VoteOption[] options;

	
	/**
	 * Compares the other task's createTime to this one's, so larger values come first: with
	 * createTime 200 and 100, Long.compare(100, 200) is negative and the 200 task sorts ahead.
	 */
	@Override
	public int compareTo(Task another) {
		return Long.compare(another.createTime, this.createTime);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds a Task by reading the fields in the order writeToParcel writes them; adding a field
	 * means adding it at the same position in both places.
	 */
	public static final Creator<Task> CREATOR=new Creator<Task>() {
		
		@Override
		public Task[] newArray(int size) {
			return new Task[size];
		}
		
		@Override
		public Task createFromParcel(Parcel source) {
			Task task=new Task();
			task.taskId=source.readLong();
			task.tripId=source.readLong();
			task.userId=source.readLong();
			task.createTime=source.readLong();
			task.status=source.readInt();
			task.taskType=source.readString();
			task.desc=source.readString();
			task.lat=source.readDouble();
			task.lng=source.readDouble();
			task.addr=source.readString();
			task.when=source.readLong();
			task.attachmentType=source.readString();
			task.attachmentContent=source.readString();
			task.attachmentCover=source.readString();
			task.tag=source.readString();
			task.result=source.readParcelable(VoteResult.class.getClassLoader());
			// The array comes back typed as Parcelable[], so Arrays.copyOf with VoteOption[].class
			// builds a correctly typed array instead of a cast that would fail at runtime.
			Parcelable[] array=source.readParcelableArray(VoteOption.class.getClassLoader());
			// options stays null when the parcel carried no array.
			if(array!=null){
				task.options=Arrays.copyOf(array, array.length, VoteOption[].class);
			}
			return task;
		}
	};
	
	/**
	 * Each field is written in the order CREATOR reads it; result and options use the same flags
	 * the caller passed.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.taskId);
		dest.writeLong(this.tripId);
		dest.writeLong(this.userId);
		dest.writeLong(this.createTime);
		dest.writeInt(this.status);
		dest.writeString(this.taskType);
		dest.writeString(this.desc);
		dest.writeDouble(this.lat);
		dest.writeDouble(this.lng);
		dest.writeString(this.addr);
		dest.writeLong(this.when);
		dest.writeString(this.attachmentType);
		dest.writeString(this.attachmentContent);
		dest.writeString(this.attachmentCover);
		dest.writeString(this.tag);
		dest.writeParcelable(this.result, flags);
		dest.writeParcelableArray(options, flags);
	}

}
