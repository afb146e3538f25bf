/*
 * Plays the bundled intro video and then opens MainActivity. It passes askForRegistration true
 * when launched at startup and false when opened from a web section. At startup it plays only on
 * the first launch, recorded as a flag in private shared preferences; later startups go straight
 * to MainActivity. Video completion and closeActivity perform the same hand-off.
 */
package com.evnemex.azerbaijanpavilion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Activity per la visualizzazione video statica
 *
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener  {

	/**
	 * Preference key whose default is true, so a fresh install counts as the first launch.
	 */
	private final String FIRST_LOGIN = "FIRST_LOGIN";
	
	private SharedPreferences sharedPreferences;
	private VideoView video;
	/**
	 * True for a startup launch. It is false only when the intent explicitly carries
	 * startupPlaying false, as the play-video bridge handler does.
	 */
	Boolean startupPlaying = true;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Extras without the key, or no extras at all, keep the default true.
		if(savedInstanceState == null){
			Bundle extras = getIntent().getExtras();
			if(extras != null) {
				if(getIntent().hasExtra("startupPlaying")){
					if(!extras.getBoolean("startupPlaying")){
						startupPlaying = false;
					}
				}
				else{
					startupPlaying = true;
				}
			}
		}
		else{
			startupPlaying = (Boolean)savedInstanceState.getSerializable("startupPlaying");
		}
		
		sharedPreferences = getSharedPreferences("AZERBAIJAN_EXPO", MODE_PRIVATE);
		boolean firstLogin = sharedPreferences.getBoolean(FIRST_LOGIN, true);
		
		// Plays when opened from a section or on the very first startup. For example, a second
		// startup has startupPlaying true and firstLogin false, so it skips to MainActivity.
		if(!startupPlaying || firstLogin){
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// The flag is cleared on a section launch too, so watching from a section also uses up
			// the first-launch playback.
			editor.putBoolean(FIRST_LOGIN, false);
			editor.apply();

	        setContentView(R.layout.video_player);
	        video = findViewById(R.id.videoView);
	
			MediaController mediaController = new MediaController(this);
			mediaController.setAnchorView(video);
			video.setMediaController(mediaController);
			// Plays a raw resource packaged in the app through an android.resource URI.
			video.setVideoPath("android.resource://" + getPackageName() + "/"+R.raw.dsc9112);
			video.start();
			
			video.setOnCompletionListener(this);
		}
		else{
	        // Even when the video is skipped, MainActivity still gets the registration prompt.
	        Intent i = new Intent(this, MainActivity.class);
	        i.putExtra("askForRegistration", true);
	        startActivity(i);
	        finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		AppEventsLogger.activateApp(this, getString(R.string.facebook_app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState)
	{
	    savedInstanceState.putSerializable("startupPlaying", startupPlaying );
	    super.onSaveInstanceState( savedInstanceState );
	}
	 
	@Override
	public void onCompletion(MediaPlayer mp) {
        Intent i = new Intent(this, MainActivity.class);
        // askForRegistration mirrors startupPlaying, so watching from a section does not reopen
        // the login prompt.
        if(startupPlaying){
        	i.putExtra("askForRegistration", true);
        }
        else{
        	i.putExtra("askForRegistration", false);
        }
        startActivity(i);
        finish();
	}

	/**
	 * The public method with a single View parameter is the signature Android needs for an onClick
	 * handler declared in a layout. It performs the same hand-off as onCompletion.
	 */
	public void closeActivity(View v) {
		Intent i = new Intent(this, MainActivity.class);
		if(startupPlaying){
			i.putExtra("askForRegistration", true);
		}
		else{
			i.putExtra("askForRegistration", false);
		}
		startActivity(i);
		finish();
	}
	
}
