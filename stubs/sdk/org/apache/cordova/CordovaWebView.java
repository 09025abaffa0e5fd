package org.apache.cordova;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Apache Cordova (cordova-android 3.x): a WebView with Cordova's history helpers,
 * key bindings and plugin life cycle, without the JavaScript bridge.
 */
public class CordovaWebView extends WebView {
	public PluginManager pluginManager = new PluginManager();
	private final Set<Integer> boundKeys = new HashSet<Integer>();
	private boolean backBound;

	public CordovaWebView(Context context) {
		super(context);
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** A "javascript:" URL runs in the page shown, which stays. */
	@Override
	public void loadUrl(String url) {
		if (url.startsWith("javascript:"))
			evaluateJavascript(url.substring(11), null);
		else
			super.loadUrl(url);
	}

	public void loadUrlIntoView(String url) {
		loadUrl(url);
	}

	/** True while there is no page to go back to. */
	public boolean startOfHistory() {
		return !canGoBack();
	}

	public boolean backHistory() {
		if (!canGoBack())
			return false;
		goBack();
		return true;
	}

	/**
	 * Only recorded in this stub, so no key press ever reaches the page, whereas Cordova then
	 * fires the page's own key events such as backbutton.
	 */
	public void bindButton(boolean override) {
		backBound = override;
	}

	public void bindButton(int keyCode, boolean keyDown, boolean override) {
		if (override)
			boundKeys.add(keyCode);
		else
			boundKeys.remove(keyCode);
	}

	public void handleDestroy() {
		loadUrl("about:blank");
		pluginManager.onDestroy();
	}
}
