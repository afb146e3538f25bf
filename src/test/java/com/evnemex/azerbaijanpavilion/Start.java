/*
 * Walks the app screen by screen: it starts from the launcher intent, builds each activity with
 * Robolectric, saves a PNG of its window, and follows whatever activity that one started, stopping
 * when none is started. Video screens are driven to completion so the flow moves on as it does on
 * a device.
 */
package com.evnemex.azerbaijanpavilion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its users do, under Robolectric: the manifest's launcher activity, then each
 * activity it starts, saving a picture of each screen as target/screen-N.png. Not a test: run it
 * with "mvn test -Dtest=Start", the web service stand-in running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The device has Bluetooth LE, and the system binds the services that the app starts.
		WebServiceTest.hostBluetoothLE(app);

		Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// screen numbers the pictures from 1, so screen-1.png is the launcher.
		for (int screen = 1; next != null; screen++) {
			Class<? extends Activity> activityClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(activityClass, next).setup().get();
			// Runs work the activity posted during setup, so the picture and the next started
			// intent reflect it.
			shadowOf(Looper.getMainLooper()).idle();
			save(activity, "target/screen-" + screen + ".png");
			View video = activity.findViewById(R.id.videoView);
			// Only a VideoView in an activity not yet finishing is driven to its end.
			if (video instanceof VideoView && !activity.isFinishing()) {
				// The device plays the video to its end.
				shadowOf((VideoView) video).getOnCompletionListener().onCompletion(null);
			}
			next = shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void save(Activity activity, String path) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		screen.draw(canvas);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View window = dialog.getWindow().getDecorView();
			// A showing dialog is drawn centred over the screen: a 900×600 dialog on a 1080×1920
			// screen is shifted by (90, 660).
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
