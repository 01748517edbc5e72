/*
 * Reports success each time the banner page finishes loading. Every link the page follows goes to
 * the adapter, and returning true keeps the WebView itself from navigating.
 */
package me.garrorio.rainymood.adp.api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// The banner is shown once its page is loaded; a followed link is opened by the adapter.
final class BannerWebViewClient extends WebViewClient {

    private final APIAdapter owner;

    BannerWebViewClient(APIAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        owner.sendResult(true, owner.webView);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        owner.openLink(view.getContext(), url);
        return true;
    }
}
