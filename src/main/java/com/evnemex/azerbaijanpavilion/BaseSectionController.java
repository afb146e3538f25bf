/*
 * Default controller for the web sections. It paints the shared action bar with this section's
 * background and title colours. It also registers JavaScript bridge handlers that let page scripts
 * store and read the user token, recolour the bar, open video screens, jump to the third tab and
 * share a link. The colours live in the two public fields so that sectionFragmentWillResume can
 * paint them again, because the action bar belongs to the activity and every section draws on it.
 */
package com.evnemex.azerbaijanpavilion;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.evnemex.azerbaijanpavilion.utils.SharedStorage;

import it.zalvora.axemas.AXMSectionController;
import it.zalvora.axemas.JavascriptBridge;
import it.zalvora.axemas.NavigationSectionsManager;
import it.zalvora.axemas.SectionFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller per le {@link SectionFragment} che possono contenere una vista.
 * I metodi di callback implementati permettono di controllare il ciclo di vita dei fragment.
 *
 */
public class BaseSectionController extends AXMSectionController  {

	/**
	 * Background colour of the action bar for this section. It starts light grey, and
	 * set-navigation-background-color replaces it.
	 */
	public int actionBarColor;
	/**
	 * Title text colour. It starts black, and set-navigation-title-color replaces it.
	 */
	public int actionBarTextColor;
	
	/**
	 *costructor
	 * 
	 */
	public BaseSectionController(SectionFragment section) {
		super(section);

        // Uses the WebView's default cache mode, so cached pages are reused as normal HTTP caching
        // rules allow.
        this.section.getWebView().getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

		this.actionBarColor = Color.parseColor("#cccccc");
		this.actionBarTextColor = Color.BLACK;
		// The bar background is the view two levels above the title TextView inside the custom
		// action bar view. The same lookup is repeated in the handlers and on resume, so the
		// layout must keep that nesting.
		View v = ((View)this.section.getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title).getParent().getParent());
		v.setBackgroundColor(this.actionBarColor);
		TextView title = v.findViewById(R.id.action_bar_title);
		title.setTextColor(actionBarTextColor);


		
		// Stores the page's token under "user-token" and answers with an empty object. If the
		// fragment is detached, nothing is stored or answered. If the payload lacks the key, the
		// JSONException is caught and the callback is never called.
		section.getJSBridge().registerHandler("save-user-token", new JavascriptBridge.Handler() {
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				if (section.getActivity() != null)
				{
					JSONObject dataDict = (JSONObject) data;
					try {
						SharedStorage.store(section.getActivity(), "user-token", dataDict.getString("user-token"));
						callback.call(new JSONObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Answers with {"user-token": value} from storage. MainActivity treats an empty stored
		// value as having no token.
		section.getJSBridge().registerHandler("get-user-token", new JavascriptBridge.Handler() {
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				try {
					if (section.getActivity() != null)
						callback.call(new JSONObject().put("user-token", SharedStorage.getValueForKey(section.getActivity(), "user-token")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// Builds an opaque colour from red, green and blue integers; for example {red:255,
		// green:0, blue:0} gives red. The field is updated before painting so that resume repaints
		// the same colour. A missing key leaves both the field and the bar unchanged.
		section.getJSBridge().registerHandler("set-navigation-background-color", new JavascriptBridge.Handler() {
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				JSONObject dataDict = (JSONObject) data;
                try {
					if (section.getActivity() != null)
					{
						actionBarColor = Color.rgb(dataDict.getInt("red"), dataDict.getInt("green"), dataDict.getInt("blue"));
						View v = ((View)section.getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title).getParent().getParent());
						v.setBackgroundColor(actionBarColor);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
		// Same rgb parsing as the background handler, but it only recolours the title text and its
		// field.
		section.getJSBridge().registerHandler("set-navigation-title-color", new JavascriptBridge.Handler() {
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				JSONObject dataDict = (JSONObject) data;
                try {
					if (section.getActivity() != null)
					{
						actionBarTextColor = Color.rgb(dataDict.getInt("red"), dataDict.getInt("green"), dataDict.getInt("blue"));
						
						TextView v = section.getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
						v.setTextColor(actionBarTextColor);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
		
		// Opens VideoActivity with startupPlaying false. That activity then always plays the video
		// and afterwards opens MainActivity with askForRegistration false.
		section.getJSBridge().registerHandler("play-video", new JavascriptBridge.Handler() {
			
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				Intent i = new Intent(section.getActivity(), VideoActivity.class);
				i.putExtra("startupPlaying", false);
				section.startActivity(i);				
			}
		});
		
		// The host activity must be MainActivity, because it is cast to reach tab3.
		section.getJSBridge().registerHandler("push-mytresure-tab", new JavascriptBridge.Handler() {
			
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
	
				//Settiamo manualmente il Tab Attivo, in quanto alla navigazione con le API AXEMAS non porta in automatico il tab a punto in altra maniera
				//rispetto al pulsante tab
				MainActivity m = (MainActivity)section.getActivity();
				ViewGroup tabBar = section.getActivity().findViewById(R.id.tabs);
				
				for (int i = 0; i < tabBar.getChildCount(); i++) {
					tabBar.getChildAt(i).setSelected(false);
				}
	
				NavigationSectionsManager.goTo(m, m.tab3);
				
				// Index 2 is the third tab view, matching tab3. The tab bar must have at least
				// three children.
				tabBar.getChildAt(2).setSelected(true);
				
			}
		});
		
		
		// Sends the page's url and text to the system share chooser, then calls MainActivity.share
		// so the url is also reported to the web service. A missing url or text key skips both
		// steps.
		section.getJSBridge().registerHandler("share-content", new JavascriptBridge.Handler() {
			
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				
				JSONObject jsonObject = (JSONObject) data;
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				try {					
					String shareBody = jsonObject.getString("url");
				
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, jsonObject.getString("text"));
					sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
					section.getActivity().startActivityForResult(Intent.createChooser(sharingIntent, "Share link!"),-1);
					((MainActivity)section.getActivity()).share(shareBody);
				} catch (JSONException e) {
					e.printStackTrace();
				}
		
				
				
			}
		});					
		
		// Opens OrientableVideoActivity with the page's url under "videoUrl". A missing url key
		// opens nothing.
		section.getJSBridge().registerHandler("play-native-video", new JavascriptBridge.Handler() {
			@Override
			public void call(Object data, JavascriptBridge.Callback callback) {
				JSONObject dataDict = (JSONObject) data;

                try {
					Intent intent = new Intent(section.getActivity(), OrientableVideoActivity.class);
					intent.putExtra("videoUrl", dataDict.getString("url"));
                    section.getActivity().startActivityForResult(intent, 1);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/* (non-Javadoc)
	 * @see it.zalvora.axemas.AXMSectionController#sectionFragmentWillResume()
	 */
	@Override
	public void sectionFragmentWillResume() {
		// Repaints this section's colours on every resume, since while it was hidden the shared
		// bar may have been painted by another section.
		super.sectionFragmentWillResume();
		
		View v = ((View)section.getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title).getParent().getParent());
		v.setBackgroundColor(actionBarColor);
		TextView title = v.findViewById(R.id.action_bar_title);
		title.setTextColor(actionBarTextColor);		
	}
}
