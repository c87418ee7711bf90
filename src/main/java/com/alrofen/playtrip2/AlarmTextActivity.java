/*
 * Lock-screen text screen that shows the "text" extra passed by the alarm screen, or a fixed
 * placeholder when that extra is missing or empty, and closes on the done button. Its window flags
 * match the alarm screen, so it also shows over the lock screen and keeps the display on.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AlarmTextActivity extends Activity
{
	public void clickDone(View v)
	{
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.activity_alarm_text);
		
		TextView textView = (TextView) findViewById(R.id.text_view);
		String text = getIntent().getStringExtra("text");
		// A null and an empty extra both take the placeholder branch.
		if (TextUtils.isEmpty(text)) {
			textView.setText("暂无当日计划内容...");
		} else {
			textView.setText(text);
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("闹钟界面-今日安排文字");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("闹钟界面-今日安排文字");
		MobclickAgent.onResume(this);
	}
}
