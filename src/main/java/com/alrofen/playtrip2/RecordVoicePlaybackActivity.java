package com.alrofen.playtrip2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.utils.DialogUtils;

import java.io.IOException;

/**
 * Plays a voice file (from the server with "network", else a local path) and returns to the
 * caller when it ends or is closed. With "auto" it starts at once, otherwise on the play button.
 */
public class RecordVoicePlaybackActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private MediaPlayer player;
	private String path;
	private View playButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getBooleanExtra("alarm", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		setContentView(R.layout.activity_voice_playback);
		playButton = findViewById(R.id.play_button);

		path = getIntent().getStringExtra("voice");
		if (getIntent().getBooleanExtra("network", false)) {
			path = ApiUrls.AUDIO_URL.replace("#file#", path);
		}
		if (getIntent().getBooleanExtra("auto", false)) {
			play();
		}
	}

	private void play() {
		playButton.setVisibility(View.GONE);
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		try {
			player.setDataSource(path);
			player.prepareAsync();
		} catch (IOException e) {
			DialogUtils.showToast(this, "无法播放", Toast.LENGTH_SHORT);
			finish();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setResult(RESULT_OK);
		finish();
	}

	public void clickPlay(View v) {
		play();
	}

	public void clickClose(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
