/*
 * Hosts sections in a container above a tab bar, under a custom action bar view.
 * NavigationSectionsManager puts the tab JSON in the tabs field; onSaveInstanceState writes it out
 * as one JSON string, and onCreate rebuilds the tab buttons from it, while the section fragments
 * themselves come back through the FragmentManager. After the rebuild, the button whose tag equals
 * the visible fragment's tag is marked selected.
 */
package it.zalvora.axemas;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity that shows one section at a time above a tab bar, under the axemas action bar.
 * Its tabs and the section shown come back when it is recreated.
 */
public class AXMActivity extends Activity {

	/**
	 * Empty until tabs are added, so an activity without tabs saves "[]".
	 */
	JSONObject[] tabs = new JSONObject[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_sidebar_axm);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.axemas_action_bar);

		if (savedInstanceState != null) {
			try {
				JSONArray saved = new JSONArray(savedInstanceState.getString("axemas-tabs", "[]"));
				JSONObject[] restored = new JSONObject[saved.length()];
				for (int i = 0; i < restored.length; i++) {
					restored[i] = saved.getJSONObject(i);
				}
				NavigationSectionsManager.addTabs(this, restored);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Fragment section = currentSection();
			// A section's fragment tag is its tab's "tag", the same string set on the tab button,
			// which is how the matching button is found.
			View tab = section == null ? null : findViewById(R.id.tabs).findViewWithTag(section.getTag());
			if (tab != null) {
				tab.setSelected(true);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		JSONArray saved = new JSONArray();
		for (JSONObject tab : tabs) {
			saved.put(tab);
		}
		outState.putString("axemas-tabs", saved.toString());
	}

	/**
	 * Loads the JSON's "url" into the section shown.
	 */
	public void activityLoadContent(JSONObject json) {
		SectionFragment section = currentSection();
		if (section != null) {
			section.load(json.optString("url"));
		}
	}

	private SectionFragment currentSection() {
		for (Fragment fragment : getFragmentManager().getFragments()) {
			// goTo hides every other section, so the first fragment not hidden is the one on
			// screen.
			if (!fragment.isHidden()) {
				return (SectionFragment) fragment;
			}
		}
		return null;
	}
}
