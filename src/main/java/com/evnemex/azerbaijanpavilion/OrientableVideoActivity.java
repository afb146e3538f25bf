/*
 * Builds a VideoView as the whole screen, plays the path passed in the starting intent, and
 * finishes the activity once playback completes.
 */
package com.evnemex.azerbaijanpavilion;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the "videoUrl" extra full screen, turning with the device (see the manifest), and closes
 * when the video completes.
 */
public class OrientableVideoActivity extends Activity implements MediaPlayer.OnCompletionListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoView video = new VideoView(this);
		setContentView(video);
		// The MediaController gives the user play, pause and seek controls over the view.
		video.setMediaController(new MediaController(this));
		video.setVideoPath(getIntent().getStringExtra("videoUrl"));
		// Registering the activity as listener is what lets onCompletion close the screen when the
		// video ends.
		video.setOnCompletionListener(this);
		video.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}
}
