/*
 * Builds list rows for Task items, choosing one of five layouts by taskType and filling each from
 * the task's status, times, attachment and location. The action button, map label and play icon
 * share click listeners from TaskFragment, and each of them carries its Task as a tag. Rows slide
 * up when the list scrolls forward, and driver accounts never see the action button.
 */
package com.alrofen.playtrip2;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.bean.Task;
import com.alrofen.playtrip2.utils.CommonUtils;

class TaskAdapter extends ArrayAdapter<Task> {
	
	final TaskFragment taskFragment;
	private LayoutInflater inflater;
	/**
	 * Position of the row bound last; it starts at 0, so position 0 never animates.
	 */
	private int lastPosition;
	
	public TaskAdapter(TaskFragment fragment,Context context) {
		super(context, 0);
		taskFragment = fragment;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the count of distinct values returned by getItemViewType, 0 through 4, or
		// recycling can hand a row the wrong layout.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
        Task task = getItem(position);
		// Maps taskType to a layout type, and any unknown or null type falls back to 1, the
		// announcement layout; for example "Vote" gives 2 and "Survey" gives 1.
		return "Alarm".equals(task.taskType)?0:
				"Announcement".equals(task.taskType)?1:
				"Vote".equals(task.taskType)?2:
				"Location".equals(task.taskType)?3:
				"Rate".equals(task.taskType)?4:1;
	}

	@Override
	public View getView(int position,View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		
		View view;
		TaskViewHolder holder;
		final Task task = getItem(position);
		// A new row is inflated for its type and its widgets cached; recycled rows come only from
		// the same type, so the cached holder fits.
		if (convertView == null) {
			holder = new TaskViewHolder(this);
			switch(type){
			case 0:
				view = inflater.inflate(R.layout.task_alarm_item, parent, false);
				holder.mapView = (TextView) view.findViewById(R.id.map);
				holder.alarmTimeView = (TextView) view.findViewById(R.id.alarm_time);
				holder.mediaView = view.findViewById(R.id.media_view);
				holder.mediaPreview = (ImageView) view.findViewById(R.id.media_preview);
				holder.playIcon = (ImageButton) view.findViewById(R.id.play_icon);
				holder.textContainer = view.findViewById(R.id.text_view);
				holder.todayText = (TextView) view.findViewById(R.id.today_text);
				break;
			case 1:
				view = inflater.inflate(R.layout.task_notice_item, parent, false);
				holder.mapView = (TextView) view.findViewById(R.id.map);
				break;
			case 2:
				view = inflater.inflate(R.layout.task_vote_item, parent, false);
				holder.mapView = (TextView) view.findViewById(R.id.map);
				break;
			case 3:
				// The location layout has no map label, so mapView stays null and the later map
				// steps skip it.
				view = inflater.inflate(R.layout.task_location_item, parent, false);
				break;
			case 4:
				view = inflater.inflate(R.layout.task_rate_item, parent, false);
				holder.mapView = (TextView) view.findViewById(R.id.map);
				break;
			default :
				view = inflater.inflate(R.layout.task_notice_item, parent, false);
				holder.mapView = (TextView) view.findViewById(R.id.map);
				break;
			}
			holder.typeIcon = (ImageView) view.findViewById(R.id.type_icon);
			holder.typeLabel = (TextView) view.findViewById(R.id.type);
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.descView = (TextView) view.findViewById(R.id.text);
			holder.actionButton = (Button) view.findViewById(R.id.action);
			// Listeners are attached once per inflated row; the task they act on changes with the
			// tag set at each bind.
			holder.actionButton.setOnClickListener(taskFragment.actionClickListener);
			
			if(holder.mapView!=null){
				holder.mapView.setOnClickListener(taskFragment.mapClickListener);
			}
			if(holder.playIcon!=null){
				holder.playIcon.setOnClickListener(taskFragment.playClickListener);
			}
			
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (TaskViewHolder) view.getTag();
		}
		
		// Only forward scrolling animates: with lastPosition 5, binding 6 animates but binding 4
		// does not.
		Animation animation = AnimationUtils.loadAnimation(getContext(),
				R.anim.up_from_bottom);
		if (position > lastPosition) {
			view.startAnimation(animation);
		}
		lastPosition = position;
		
		switch(type){
		case 0://ALARM
			// With status 0 the button stays enabled for a reply; any other status shows a
			// fed-back label and disables it.
			if(task.status==0){
				holder.actionButton.setText("我知道了");
				holder.actionButton.setEnabled(true);
			}else{
				holder.actionButton.setText("已反馈");
				holder.actionButton.setEnabled(false);
			}
			// Drivers never see the action button, and each type repeats this rule.
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			holder.alarmTimeView.setText("闹钟 "+CommonUtils.formatDateTime(task.when));
			
			//reset
			holder.mediaView.setVisibility(View.GONE);
			holder.textContainer.setVisibility(View.GONE);
			
			// The attachment shows only after the alarm time has passed; when is compared in
			// milliseconds with the current time, so a future alarm keeps both parts hidden by the
			// reset above.
			if(task.when < System.currentTimeMillis()){ //激活
				// An attachment needs a type other than NONE and non-empty content; AUDIO and
				// VIDEO show the media area, and any other type is shown as text.
				if(!TextUtils.isEmpty(task.attachmentType) && !task.attachmentType.equals("NONE") && !TextUtils.isEmpty(task.attachmentContent)){
					//显示附件
					if(task.attachmentType.equals("AUDIO")){
						holder.mediaView.setVisibility(View.VISIBLE);
						holder.mediaPreview.setImageResource(R.drawable.ps1);
					}else if(task.attachmentType.equals("VIDEO")){
						holder.mediaView.setVisibility(View.VISIBLE);
						if(TextUtils.isEmpty(task.attachmentCover)){
							holder.mediaPreview.setImageResource(R.drawable.default_video);
						}else{
							// The cover name replaces the #file# placeholder in IMAGE_URL.
							ImageLoader.getInstance().displayImage(ApiUrls.IMAGE_URL.replace("#file#", task.attachmentCover), holder.mediaPreview);
						}
					}else { //TEXT
						holder.textContainer.setVisibility(View.VISIBLE);
						holder.todayText.setText(task.attachmentContent);
					}
				}
			}
			break;
		case 1://ANNOUNCE
			if(task.status==0){
				holder.actionButton.setText("我知道了");
				holder.actionButton.setEnabled(true);
			}else{
				holder.actionButton.setText("已反馈");
				holder.actionButton.setEnabled(false);
			}
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			break;
		case 2://VOTE
			if(task.status==0){
				// For votes and rates only the label depends on status; the enabled state is not
				// changed here.
				holder.actionButton.setText("去投票");
			}else{
				holder.actionButton.setText("修改投票");
			}
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			break;
		case 3://LOCATION
			if(task.status==0){
				holder.actionButton.setText("发送位置");
				holder.actionButton.setEnabled(true);
			}else{
				holder.actionButton.setText("已反馈");
				holder.actionButton.setEnabled(false);
			}
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			break;
		case 4://RATE
			if(task.status==0){
				holder.actionButton.setText("去评价");
			}else{
				holder.actionButton.setText("修改评价");
			}
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			break;
		default :
			holder.actionButton.setText("我知道了");
			holder.actionButton.setEnabled(task.status==0);
			holder.actionButton.setVisibility(taskFragment.app.getAccount().isDriver()?View.GONE:View.VISIBLE);
			break;
		}
		// The Task is stored on the button for the shared listener attached at inflation.
		holder.actionButton.setTag(task);
		
		if(holder.mapView!=null){
			holder.mapView.setTextColor(Color.parseColor("#7c90b3"));
			holder.mapView.setTag(task);
			// Coordinates of exactly 0,0 count as no location, so the map label is hidden and
			// cannot be tapped.
			if(task.lat==0 && task.lng==0){ //lat,lng==0 不显示地图icon，不可点击
				holder.mapView.setVisibility(View.GONE);
			}else{
				holder.mapView.setVisibility(View.VISIBLE);
				// An empty addr shows fixed tap-to-view text in place of the address.
				if(TextUtils.isEmpty(task.addr)){ //addr为空显示"点击查看地址"，可点击
					holder.mapView.setText("点击查看地址");
				}else{
					holder.mapView.setText(task.addr);
				}
			}
		}
		
		if(holder.playIcon!=null){
			holder.playIcon.setTag(task);
		}
		
		// Icon, label colour and name come from Task lookups by taskType for every layout.
		holder.typeIcon.setImageResource(Task.getTypeIcon(task.taskType));
		holder.typeLabel.setTextColor(Task.getTypeNameColor(task.taskType));
		holder.typeLabel.setText(Task.getTypeName(task.taskType));
		holder.timeView.setText(CommonUtils.formatDateTime(task.createTime));
		holder.descView.setText(task.desc);
		
		return view;
	}
}
