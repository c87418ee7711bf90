/*
 * Widget cache stored as a row's tag by TaskAdapter. The alarm fields and mapView stay null on
 * layouts that lack them, and TaskAdapter checks mapView and playIcon for null.
 */
package com.alrofen.playtrip2;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class TaskViewHolder {  
    final TaskAdapter adapter;
    
    ImageView typeIcon;
    TextView typeLabel;
    TextView timeView;
    TextView descView;
    Button actionButton;
    TextView mapView;
    
    TextView alarmTimeView;
    View mediaView;
    ImageView mediaPreview;
    ImageButton playIcon;
    
    View textContainer;
    TextView todayText;
    
    TaskViewHolder(TaskAdapter adapter){
    	this.adapter = adapter;
    }
}
