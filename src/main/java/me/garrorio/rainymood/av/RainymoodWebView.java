/*
 * Loads the intent's "link" extra in a WebView with JavaScript enabled. When a page finishes, it
 * takes the adapter stored under the "sendClickSingleton" extra out of AdapterRegistry and calls
 * its onPageComplete.
 */
package me.garrorio.rainymood.av;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.garrorio.rainymood.adp.RainymoodAdapter;
import me.garrorio.rainymood.controller.AdapterRegistry;

// Shows an ad's link; when the page is complete, tells the adapter that opened it.
public class RainymoodWebView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // remove rather than get, so only the first finished page notifies the adapter;
                // redirects and later pages find nothing, and the registry stops holding the
                // adapter.
                String key = getIntent().getStringExtra("sendClickSingleton");
                RainymoodAdapter adapter = key == null ? null : AdapterRegistry.getAdapters().remove(key);
                if (adapter != null) {
                    adapter.onPageComplete();
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("link"));
    }
}
