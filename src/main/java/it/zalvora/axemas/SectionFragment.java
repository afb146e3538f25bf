/*
 * Each section owns a WebView with JavaScript on, a JavascriptBridge bound to it, and a controller
 * built by NavigationSectionsManager; the url comes from the fragment arguments, so it survives
 * recreation. The controller hears sectionFragmentWillResume both when the activity resumes with
 * this section visible and when goTo unhides it.
 */
package it.zalvora.axemas;

import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A section: a WebView showing the section's url, with its JavascriptBridge and its controller.
 */
public class SectionFragment extends Fragment {

	private WebView webView;
	private JavascriptBridge jsBridge;
	private AXMSectionController controller;

	static SectionFragment newInstance(String url) {
		SectionFragment section = new SectionFragment();
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		section.setArguments(arguments);
		return section;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		// The bridge exists before the controller is built, so a controller's constructor can
		// already register handlers through getJSBridge.
		jsBridge = new JavascriptBridge(webView);
		controller = NavigationSectionsManager.createController(this);
		load(getArguments().getString("url"));
		return webView;
	}

	public WebView getWebView() {
		return webView;
	}

	public JavascriptBridge getJSBridge() {
		return jsBridge;
	}

	/**
	 * A relative url names a page bundled in the assets; an absolute one opens as it is.
	 */
	public void load(String url) {
		webView.loadUrl(Uri.parse(url).getScheme() == null ? "file:///android_asset/" + url : url);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden sections resume with the activity too, but only the one shown comes back.
		if (!isHidden()) {
			controller.sectionFragmentWillResume();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			controller.sectionFragmentWillResume();
		}
	}
}
