/*
 * Exposes itself to a WebView's JavaScript as "AXEMAS" and dispatches calls by name to handlers
 * registered from Java. Each call parses the data string into a JSONObject, runs the handler on
 * the WebView's thread, and, when the handler replies, evaluates callbackName(reply) in the page.
 */
package it.zalvora.axemas;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the pages of a section call native handlers by name:
 * <code>AXEMAS.callHandler("name", JSON.stringify(data), "callbackFunctionName")</code>.
 * A handler's reply is handed to the page's callback function with the JSON as argument.
 */
public class JavascriptBridge {

	public interface Handler {
		void call(Object data, Callback callback);
	}

	public interface Callback {
		void call(JSONObject data);
	}

	private final WebView webView;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();

	public JavascriptBridge(WebView webView) {
		this.webView = webView;
		webView.addJavascriptInterface(this, "AXEMAS");
	}

	public void registerHandler(String name, Handler handler) {
		// Registering a name again replaces the earlier handler.
		handlers.put(name, handler);
	}

	@JavascriptInterface
	public void callHandler(String name, final String data, final String callbackName) {
		final Handler handler = handlers.get(name);
		if (handler == null) {
			return;
		}
		// Pages call in on a background thread; handlers work on the UI thread.
		webView.post(new Runnable() {
			@Override
			public void run() {
				try {
					// Null or empty data becomes an empty object; text that is not JSON is logged
					// and the handler is not called.
					handler.call(new JSONObject(data == null || data.isEmpty() ? "{}" : data), new Callback() {
						@Override
						public void call(JSONObject reply) {
							if (callbackName != null && !callbackName.isEmpty()) {
								// A reply {"a":1} to callback "reply" runs reply({"a":1}) in the
								// page; without a callback name replies are dropped.
								webView.evaluateJavascript(callbackName + "(" + reply + ")", null);
							}
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
