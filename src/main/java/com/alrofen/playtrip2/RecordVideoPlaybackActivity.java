package com.alrofen.playtrip2;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.VideoView;

import com.alrofen.playtrip2.api.ApiUrls;

/**
 * Plays a video file (from the server with "network", else a local path) and returns to the
 * caller when it ends or is closed. With "auto" it starts at once, otherwise on the play button.
 */
public class RecordVideoPlaybackActivity extends Activity implements MediaPlayer.OnCompletionListener {

	private VideoView videoView;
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
		setContentView(R.layout.activity_video_playback);
		playButton = findViewById(R.id.play_button);
		videoView = (VideoView) findViewById(R.id.video_view);

		String path = getIntent().getStringExtra("video");
		if (getIntent().getBooleanExtra("network", false)) {
			path = ApiUrls.VIDEO_URL.replace("#file#", path);
		}
		// VideoView shows its own message on an error and then reports completion.
		videoView.setOnCompletionListener(this);
		videoView.setVideoPath(path);
		if (getIntent().getBooleanExtra("auto", false)) {
			clickPlay(playButton);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setResult(RESULT_OK);
		finish();
	}

	public void clickPlay(View v) {
		playButton.setVisibility(View.GONE);
		videoView.start();
	}

	public void clickClose(View v) {
		finish();
	}
}
