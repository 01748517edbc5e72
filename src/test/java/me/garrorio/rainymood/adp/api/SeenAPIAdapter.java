/*
 * Subclasses APIAdapter only to keep the newest instance in a static field and expose its
 * inherited webView, so tests can inspect the banner it builds.
 */
package me.garrorio.rainymood.adp.api;

import android.webkit.WebView;

import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Ration;

// The API adapter, registered by the tests for type 66 so that they can reach the banner web view it makes.
public class SeenAPIAdapter extends APIAdapter {
    /**
     * Overwritten by every construction, so it holds the most recently built adapter.
     */
    public static SeenAPIAdapter last;

    public SeenAPIAdapter(RainymoodConfigInterface config, Ration ration) {
        super(config, ration);
        last = this;
    }

    public WebView banner() {
        return webView;
    }
}
