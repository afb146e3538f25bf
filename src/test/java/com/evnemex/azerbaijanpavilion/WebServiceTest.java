/*
 * Runs MainActivity against a local HTTP server started from PavilionWebService on port 443 with
 * the beacon table in stubs/pavilion/beacons.tsv. The app's background tasks run inline through an
 * overridden executor that also counts them, so a test can check whether anything was posted.
 * Beacon tests fake the system side with hostBluetoothLE and the radio side with range, then check
 * the dialog the answer produces and the scanning lifecycle.
 */
package com.evnemex.azerbaijanpavilion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.evnemex.azerbaijanpavilion.utils.BluetoothService;
import com.evnemex.azerbaijanpavilion.utils.SharedStorage;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import pavilion.PavilionWebService;

/** Sharing and beacons, against the web service stand-in that stubs/hosts puts on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	private HttpServer server;
	/**
	 * Incremented once per background task the app runs; stays 0 when nothing is posted.
	 */
	private final AtomicInteger posts = new AtomicInteger();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startService() throws Exception {
		// Started before each test and stopped after it, so each test gets a freshly started
		// server.
		server = PavilionWebService.start(443, Paths.get("stubs/pavilion/beacons.tsv"));
		// Each background task of the app posts once: run them in turn, and count them.
		ShadowPausedAsyncTask.overrideExecutor(runnable -> {
			posts.incrementAndGet();
			// Running the task inline finishes its background work before execute returns.
			runnable.run();
		});
	}

	@After
	public void stopService() {
		// stop(0) closes the server without waiting for exchanges in progress.
		server.stop(0);
	}

	@Test
	public void shareOpensTheChooserAndShowsTheServiceMessage() {
		// The user logs in on a page after the start, then shares.
		MainActivity activity = SectionsTest.start(false).get();
		SectionsTest.call(activity, "save-user-token", "{\"user-token\":\"token-1\"}");
		SectionsTest.call(activity, "share-content", "{\"url\":\"https://pavilion.example/carpet\",\"text\":\"Carpets\"}");

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the ACTION_SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Carpets", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("https://pavilion.example/carpet", send.getStringExtra(Intent.EXTRA_TEXT));

		// The message dialog appears only once the looper delivers the service's answer.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Thank you for sharing https://pavilion.example/carpet", message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	/** What the system and the device do: Bluetooth LE is there, and binding a service hands its binder. */
	static void hostBluetoothLE(Application app) {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Intent beaconIntent = new Intent(app, BeaconService.class);
		// bindService for this intent then receives the onBind result of a service created here.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(beaconIntent, new ComponentName(app, BeaconService.class),
				Robolectric.buildService(BeaconService.class, beaconIntent).create().get().onBind(beaconIntent));
		Intent serviceIntent = new Intent(app, BluetoothService.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(serviceIntent, new ComponentName(app, BluetoothService.class),
				Robolectric.buildService(BluetoothService.class, serviceIntent).create().get().onBind(serviceIntent));
	}

	private ActivityController<MainActivity> startWithBeacons() {
		hostBluetoothLE(app);
		// Starting with the adapter off lets the check below show that starting MainActivity turns
		// Bluetooth on.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		ActivityController<MainActivity> controller = SectionsTest.start(false);
		// BluetoothService must have been started by MainActivity.
		assertTrue(shadowOf(app).getAllStartedServices().stream()
				.anyMatch(started -> BluetoothService.class.getName().equals(started.getComponent().getClassName())));
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		return controller;
	}

	/** What the radio does: the region is entered, and these beacons are ranged, {major, minor, rssi} each. */
	private void range(int[]... beacons) {
		BeaconManager manager = BeaconManager.getInstanceForApplication(app);
		// The single region MainActivity monitors; entering it is what starts ranging, as the
		// assert below checks.
		Region region = manager.getMonitoredRegions().iterator().next();
		for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
			notifier.didEnterRegion(region);
		}
		assertTrue(manager.getRangedRegions().contains(region));
		Beacon[] ranged = new Beacon[beacons.length];
		for (int i = 0; i < beacons.length; i++) {
			// Each beacon shares the monitored region's first identifier, with major and minor as
			// the second and third identifiers and the given rssi.
			ranged[i] = new Beacon.Builder().setId1("b4add304-0252-9cf1-5632-9a3bf96f7f10")
					.setId2(String.valueOf(beacons[i][0])).setId3(String.valueOf(beacons[i][1])).setRssi(beacons[i][2]).build();
		}
		for (RangeNotifier notifier : manager.getRangingNotifiers()) {
			notifier.didRangeBeaconsInRegion(Arrays.asList(ranged), region);
		}
		// The answer is broadcast a second after it arrives.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void jumpAnswerLoadsTheTargetIntoTheSectionShown() {
		SharedStorage.store(app, "user-token", "token-1");
		MainActivity activity = startWithBeacons().get();
		// Two beacons at -80 and -60 dBm; the service answers this pair with the jump message.
		range(new int[] { 1, 2, -80 }, new int[] { 2, 1, -60 });

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("A treasure is hidden near you: find it in My Treasure.", message(dialog));
		// Accepting the jump shows the third tab's section.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SectionsTest.TAB3, SectionsTest.shownUrl(activity));
	}

	@Test
	public void messageAnswerClosesItselfAfterFiveSeconds() {
		SharedStorage.store(app, "user-token", "token-1");
		startWithBeacons();
		// A different pair, here with beacon 9/9 at -40, gets a plain message instead.
		range(new int[] { 1, 2, -70 }, new int[] { 9, 9, -40 });

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome to the Azerbaijan Pavilion!", message(dialog));
		// Five seconds of looper time is when the dialog dismisses itself.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void beaconsAreNotPostedWithoutAToken() {
		startWithBeacons();
		// No token is stored, so ranging posts nothing and no dialog follows.
		range(new int[] { 1, 2, -70 });
		assertEquals(0, posts.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void scanningStopsOnPauseAndStartsAgainOnResume() {
		ActivityController<MainActivity> controller = startWithBeacons();
		BeaconManager manager = BeaconManager.getInstanceForApplication(app);
		// The monitored region has the same first identifier that range gives the beacons.
		assertEquals("b4add304-0252-9cf1-5632-9a3bf96f7f10", manager.getMonitoredRegions().iterator().next().getId1().toString());

		controller.pause();
		shadowOf(Looper.getMainLooper()).idle();
		// Pausing stops monitoring and leaves no regions; resuming adds the region back.
		assertTrue(manager.getMonitoredRegions().isEmpty());
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.getMonitoredRegions().isEmpty());
	}

	private static String message(AlertDialog dialog) {
		// Reads an AlertDialog's body text from its standard message view.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
