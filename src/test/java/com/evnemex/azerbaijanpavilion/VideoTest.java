/*
 * Checks the startup flow and the in-page video player. The launcher must be VideoActivity: on the
 * first start it plays a bundled raw video and opens MainActivity when that ends; later starts
 * open MainActivity straight away; and a VideoActivity opened with startupPlaying false returns to
 * MainActivity without asking for registration. The last test follows a page's play-native-video
 * call into OrientableVideoActivity.
 */
package com.evnemex.azerbaijanpavilion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The intro video of the launcher and the native video player that pages open. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ActivityController<VideoActivity> launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher is any activity other than VideoActivity.
		assertEquals(VideoActivity.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(VideoActivity.class, launcher).setup();
	}

	private static void assertOpensMain(Activity activity, boolean askForRegistration) {
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The default is the opposite of the expected value, so a missing extra fails the check.
		assertEquals(askForRegistration, main.getBooleanExtra("askForRegistration", !askForRegistration));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstStartPlaysTheIntroAndItsEndOpensMain() {
		VideoActivity activity = launch().get();
		VideoView video = activity.findViewById(R.id.videoView);
		// The path is a resource uri built from the package name and the raw resource id.
		assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.dsc9112, shadowOf(video).getVideoPath());
		assertFalse(activity.isFinishing());

		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertOpensMain(activity, true);
	}

	@Test
	public void laterStartsGoStraightToMain() {
		launch();
		// The first launch uses up the first start; the second finishes at once and opens
		// MainActivity, still with the prompt requested.
		assertOpensMain(launch().get(), true);
	}

	@Test
	public void closeAfterAPagesVideoOpensMainWithoutPrompt() {
		launch();
		Intent intent = new Intent(app, VideoActivity.class).putExtra("startupPlaying", false);
		// recreate() checks that startupPlaying=false still holds after the activity is rebuilt.
		ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup().recreate();
		VideoActivity activity = controller.get();
		ViewGroup layout = (ViewGroup) activity.findViewById(R.id.videoView).getParent();
		// Child 1 of the video's parent layout is the control that closes the player.
		layout.getChildAt(1).performClick();
		assertOpensMain(activity, false);
	}

	@Test
	public void playNativeVideoPlaysTheUrlAndClosesAtTheEnd() {
		MainActivity main = SectionsTest.start(false).get();
		SectionsTest.call(main, "play-native-video", "{\"url\":\"https://pavilion.example/carpet.mp4\"}");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		// MainActivity starts the player for a result with request code 1.
		assertEquals(1, started.requestCode);

		OrientableVideoActivity player = Robolectric.buildActivity(OrientableVideoActivity.class, started.intent).setup().get();
		// OrientableVideoActivity sets the VideoView itself as content, so it is the content
		// frame's only child.
		VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://pavilion.example/carpet.mp4", shadowOf(video).getVideoPath());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}
}
