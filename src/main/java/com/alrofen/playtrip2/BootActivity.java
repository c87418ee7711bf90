/*
 * Two-second splash screen that shows full screen, ignores the back button, then sets RESULT_OK
 * and finishes itself.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

public class BootActivity extends Activity
{
	@Override
	public void onBackPressed()
	{
		// Back is swallowed so the splash can't be dismissed before the delay ends.
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_boot);

		// The handler uses the main thread's looper, so finish runs on the UI thread; the
		// message's what value is never checked.
		Handler handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});

		handler.sendMessageDelayed(handler.obtainMessage(0), 2000);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("启动界面");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("启动界面");
		MobclickAgent.onResume(this);
	}
}
