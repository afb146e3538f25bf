/*
 * Drives MainActivity under Robolectric and checks which page each tab shows, which tab button
 * alone is selected, and what the page-side handlers reply. Pages are imitated by calling the
 * bridge registered as "AXEMAS" directly and reading the last JavaScript the WebView evaluated;
 * the main looper is idled after each step because handlers and dialogs are posted to it.
 */
package com.evnemex.azerbaijanpavilion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnemex.azerbaijanpavilion.utils.SharedStorage;

import it.zalvora.axemas.JavascriptBridge;
import it.zalvora.axemas.SectionFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tab sections of MainActivity and the handlers that their pages call through the bridge. */
@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	/**
	 * Expected urls: the first tab's relative path resolved into the assets, the others loaded as
	 * given.
	 */
	static final String TAB1 = "file:///android_asset/www/en/home.html";
	static final String TAB2 = "https://m.showcase.example/en/padiglione";
	static final String TAB3 = "https://www.showcase.example/en/my-treasure";
	static final String TAB4 = "https://m.showcase.example/en/info";

	static ActivityController<MainActivity> start(Boolean askForRegistration) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
		// null leaves the extra out entirely, which is the case where the registration prompt
		// appears.
		if (askForRegistration != null) {
			intent.putExtra("askForRegistration", askForRegistration.booleanValue());
		}
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * Same rule as AXMActivity: the first fragment not hidden is the section on screen.
	 */
	static SectionFragment shown(MainActivity activity) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (!fragment.isHidden()) {
				return (SectionFragment) fragment;
			}
		}
		return null;
	}

	static String shownUrl(MainActivity activity) {
		// The url last loaded into that WebView; showing a section again does not reload it, so
		// this stays its first url.
		return shadowOf(shown(activity).getWebView()).getLastLoadedUrl();
	}

	/** Calls a handler the way a page does, through the WebView's JavaScript interface; returns what reached the page. */
	static String call(MainActivity activity, String handler, String data) {
		// The callback is always named "reply", so an answer {"a":1} reads back as reply({"a":1});
		// null means nothing was ever evaluated in that WebView.
		JavascriptBridge bridge = (JavascriptBridge) shadowOf(shown(activity).getWebView()).getJavascriptInterface("AXEMAS");
		bridge.callHandler(handler, data, "reply");
		// The bridge posts the handler to the WebView, so the looper must run before any reply
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(shown(activity).getWebView()).getLastEvaluatedJavascript();
	}

	static void assertSelectedAlone(MainActivity activity, int index) {
		ViewGroup tabs = activity.findViewById(R.id.tabs);
		// MainActivity builds four tabs; index is 0-based, so the third tab is index 2.
		assertEquals(4, tabs.getChildCount());
		for (int i = 0; i < tabs.getChildCount(); i++) {
			assertEquals("tab " + i, i == index, tabs.getChildAt(i).isSelected());
		}
	}

	@Test
	public void fourTabsOpenTheirPages() throws Exception {
		MainActivity activity = start(false).get();
		// Opening the asset throws if the first tab's page is not bundled with the app.
		activity.getAssets().open("www/en/home.html").close();
		assertEquals(TAB1, shownUrl(activity));
		assertSelectedAlone(activity, 0);

		ViewGroup tabs = activity.findViewById(R.id.tabs);
		String[] urls = { TAB2, TAB3, TAB4 };
		for (int i = 1; i < 4; i++) {
			tabs.getChildAt(i).performClick();
			assertEquals(urls[i - 1], shownUrl(activity));
		}
		// Coming back to the second tab reuses its section rather than creating another.
		tabs.getChildAt(1).performClick();
		assertEquals(TAB2, shownUrl(activity));
		assertSelectedAlone(activity, 1);
	}

	@Test
	public void recreationBringsBackTabsAndTheSectionShown() {
		ActivityController<MainActivity> controller = start(false);
		((ViewGroup) controller.get().findViewById(R.id.tabs)).getChildAt(1).performClick();
		// Recreation goes through onSaveInstanceState and the restore path of
		// AXMActivity.onCreate.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity activity = controller.get();

		assertEquals(TAB2, shownUrl(activity));
		assertSelectedAlone(activity, 1);
		// No token was ever stored, so the reply carries an empty string, and
		// askForRegistration=false still means no prompt after recreation.
		assertEquals("reply({\"user-token\":\"\"})", call(activity, "get-user-token", "{}"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registrationPromptLeadsToTab3() {
		// With no extra at all the prompt shows and cannot be dismissed by back or by tapping
		// outside.
		MainActivity activity = start(null).get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());

		// Accepting the prompt switches to the third tab.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TAB3, shownUrl(activity));
		assertSelectedAlone(activity, 2);
	}

	@Test
	public void noPromptWithAStoredToken() {
		SharedStorage.store(RuntimeEnvironment.getApplication(), "user-token", "abc");
		// A stored token outweighs askForRegistration=true.
		start(true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void savedTokenComesBackAfterARestart() {
		ActivityController<MainActivity> controller = start(false);
		assertEquals("reply({})", call(controller.get(), "save-user-token", "{\"user-token\":\"abc\"}"));
		assertEquals("reply({\"user-token\":\"abc\"})", call(controller.get(), "get-user-token", "{}"));
		// The token lives in SharedPreferences, so a new activity started after destroy still
		// reads it.
		controller.pause().stop().destroy();

		assertEquals("reply({\"user-token\":\"abc\"})", call(start(false).get(), "get-user-token", "{}"));
	}

	@Test
	public void saveWithoutTokenAndUnknownHandlersDoNothing() {
		MainActivity activity = start(false).get();
		// With no "user-token" in the data nothing is stored and no reply reaches the page; an
		// unknown handler name also leaves the page untouched.
		assertNull(call(activity, "save-user-token", "{}"));
		assertNull(call(activity, "no-such-handler", "{}"));
		assertEquals("", SharedStorage.getValueForKey(activity, "user-token"));
	}

	@Test
	public void navigationColoursComeBackWithTheirSection() {
		ActivityController<MainActivity> controller = start(false);
		MainActivity activity = controller.get();
		call(activity, "set-navigation-background-color", "{\"red\":10,\"green\":20,\"blue\":30}");
		call(activity, "set-navigation-title-color", "{\"red\":255,\"green\":255,\"blue\":0}");
		TextView title = activity.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		// The title's grandparent view is the bar whose background the handler colours.
		View bar = (View) title.getParent().getParent();
		assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.YELLOW, title.getCurrentTextColor());

		ViewGroup tabs = activity.findViewById(R.id.tabs);
		tabs.getChildAt(1).performClick();
		// The second tab's section never set colours, so it shows #cccccc with a black title.
		assertEquals(Color.parseColor("#cccccc"), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.BLACK, title.getCurrentTextColor());

		tabs.getChildAt(0).performClick();
		// Returning to the first tab, and then a pause and resume, both reapply the colours that
		// section set.
		controller.pause().resume();
		assertEquals(Color.rgb(10, 20, 30), ((ColorDrawable) bar.getBackground()).getColor());
		assertEquals(Color.YELLOW, title.getCurrentTextColor());
	}

	@Test
	public void pushMyTreasureTabShowsTab3() {
		MainActivity activity = start(false).get();
		call(activity, "push-mytresure-tab", "{}");
		assertEquals(TAB3, shownUrl(activity));
		assertSelectedAlone(activity, 2);
	}

	@Test
	public void playVideoOpensTheVideoWithoutStartup() {
		MainActivity activity = start(false).get();
		call(activity, "play-video", "{}");
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
		// The default here is true, so this passes only if MainActivity put false in the intent.
		assertFalse(started.getBooleanExtra("startupPlaying", true));
	}
}
