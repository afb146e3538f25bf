/*
 * Keeps one controller class per activity class in a static map, builds the tab buttons, and
 * switches sections as fragments inside R.id.currentSection. goTo hides every fragment and then
 * shows the one tagged for the given JSON, adding a new SectionFragment the first time, so each
 * section keeps its page while hidden. Tab clicks, the root setup and a restored activity all go
 * through addTabs and goTo.
 */
package it.zalvora.axemas;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds an activity's tab bar and shows its sections: one section for each tab, or for each url
 * that is reached without a tab. A section's JSON holds its "url", and a tab's also its "icon" and
 * its "tag".
 */
public class NavigationSectionsManager {

	/**
	 * Static, so the mapping is shared by every instance of a registered activity class and lasts
	 * as long as the process.
	 */
	private static final Map<Class<?>, Class<? extends AXMSectionController>> defaultControllers =
			new HashMap<Class<?>, Class<? extends AXMSectionController>>();

	public static void registerDefaultController(Activity activity, Class<? extends AXMSectionController> controllerClass) {
		defaultControllers.put(activity.getClass(), controllerClass);
	}

	static AXMSectionController createController(SectionFragment section) {
		try {
			// The controller class needs a public constructor taking a SectionFragment; reflective
			// failures come back wrapped in a RuntimeException.
			return defaultControllers.get(section.getActivity().getClass()).getConstructor(SectionFragment.class).newInstance(section);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Fills the tab bar with the given tabs and shows the first one's section.
	 */
	public static void makeApplicationRootController(AXMActivity activity, JSONObject... tabs) {
		addTabs(activity, tabs);
		goTo(activity, tabs[0]);
		((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0).setSelected(true);
	}

	static void addTabs(final AXMActivity activity, JSONObject... tabs) {
		// Stored on the activity so that onSaveInstanceState can write the tabs back out.
		activity.tabs = tabs;
		final ViewGroup tabBar = activity.findViewById(R.id.tabs);
		for (final JSONObject tab : tabs) {
			ImageButton button = new ImageButton(activity);
			button.setImageResource(tab.optInt("icon"));
			button.setTag(tab.optString("tag"));
			StateListDrawable background = new StateListDrawable();
			background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(Color.WHITE));
			// The catch-all empty state set must come after the selected one, because a
			// StateListDrawable uses the first state set that matches.
			background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			button.setBackground(background);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < tabBar.getChildCount(); i++) {
						tabBar.getChildAt(i).setSelected(false);
					}
					goTo(activity, tab);
					v.setSelected(true);
				}
			});
			// Zero width with weight 1 gives every button an equal share of the bar.
			tabBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
	}

	/**
	 * Shows the section of the given JSON, created the first time it is reached.
	 */
	public static void goTo(Activity activity, JSONObject json) {
		// A JSON without "tag" is keyed by its url: {"url":"a.html"} gets tag "a.html", so
		// reaching the same url again shows the existing section.
		String tag = json.optString("tag", json.optString("url"));
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (Fragment fragment : fragmentManager.getFragments()) {
			transaction.hide(fragment);
		}
		Fragment section = fragmentManager.findFragmentByTag(tag);
		if (section == null) {
			transaction.add(R.id.currentSection, SectionFragment.newInstance(json.optString("url")), tag);
		} else {
			transaction.show(section);
		}
		transaction.commit();
		// Running the transaction now lets callers find the newly visible section right after goTo
		// returns.
		fragmentManager.executePendingTransactions();
	}
}
