/*
 * A script-enabled web view that exposes a utility controller to page script and drives the page
 * by loading javascript: URLs. After each finished page load it initialises the controller with
 * the screen density, "inline" and true. Errors and readiness reach the page as events fired on
 * window.mogoview.
 */
package me.garrorio.rainymood.mriad.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.garrorio.rainymood.mriad.controller.RainymoodUtilityController;
import me.garrorio.rainymood.util.L;

public class RainymoodRMWebView extends WebView
{
	private RainymoodUtilityController utilityController;

	@SuppressLint("SetJavaScriptEnabled")
	public RainymoodRMWebView(final Context context)
	{
		super(context);

		getSettings().setJavaScriptEnabled(true);
		utilityController = new RainymoodUtilityController(this, context);
		// Page script reaches the controller only through this bridge name, so renaming it breaks
		// those calls.
		addJavascriptInterface(utilityController, "RainymoodUtilityControllerBridge");
		setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(final WebView view, final String url)
			{
				utilityController.init(getResources().getDisplayMetrics().density, "inline", true);
			}
		});
	}

	public void injectJavaScript(final String js)
	{
		// The script runs in the currently loaded page, so it needs the page's window.mogoview to
		// exist.
		loadUrl("javascript:" + js);
	}

	public void raiseError(final String message, final String action)
	{
		L.e("Rainymood SDK", "RainymoodRMWebView raiseError: " + message + " " + action);
		injectJavaScript("window.mogoview.fireErrorEvent(\"" + message + "\", \"" + action + "\");");
	}

	public void onRmAndAdRead(final boolean ready)
	{
		// Example: onRmAndAdRead(true) runs window.mogoview.fireChangeEvent({ ready: true});
		injectJavaScript("window.mogoview.fireChangeEvent({ ready: " + ready + "});");
	}
}
