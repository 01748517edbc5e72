/*
 * Runs an end-to-end example under Robolectric, with a local AdService serving the config from
 * stubs/config.json and the http proxy properties routing requests to it. The app registers its
 * own banner class for type 45, puts a RainymoodLayout in an activity and idles the main looper
 * until the layout has a child. It then prints the banner's text and sends a touch.
 */
package me.garrorio.rainymood;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.nio.file.Paths;

import me.garrorio.rainymood.adp.RainymoodBannerCustomEventPlatformAdapter;
import me.garrorio.rainymood.controller.AdapterRegistry;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Ration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AdService;

// The README example: an app's activity shows a RainymoodLayout whose config comes from the stand-in ad service.
@RunWith(RobolectricTestRunner.class)
public class RainymoodExample {

    // The app's custom-event banner (ration type 45 in stubs/config.json): its platform shows a text.
    public static class TextBanner extends RainymoodBannerCustomEventPlatformAdapter {
        public TextBanner(RainymoodConfigInterface config, Ration ration) {
            super(config, ration);
        }

        @Override
        public void startRequestBannerAd() {
            FrameLayout view = new FrameLayout(getRainymoodActivity());
            TextView text = new TextView(view.getContext());
            // The text shows the platform name and the two app ids the adapter read from its
            // ration.
            text.setText("ad '" + getAdsPlatformName() + "' for " + getAPPID_1() + " / " + getAPPID_2());
            view.addView(text);
            addAdView(view);
            // Success is reported only after the view has been added.
            notifyAdsmogoAdRequestAdSuccess();
        }

        @Override
        public void onFinishClearCache() {
        }
    }

    @Test
    public void run() throws Exception {
        AdService service = new AdService(0, Paths.get("stubs/config.json"), null);
        // These properties apply JVM-wide and stay set after the example ends.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + service.port());
        // Registered before the layout is created, so the class is already known when the config
        // names type 45.
        AdapterRegistry.getInstance().register(45, TextBanner.class);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RainymoodLayout layout = new RainymoodLayout(activity, "example", 1);
        activity.setContentView(layout);
        // Polls for up to 200 × 50 ms = 10 s. idle() runs queued main-thread work, such as adding
        // the ad view, which otherwise would not run here.
        for (int i = 0; i < 200 && layout.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The casts rely on the first child being the banner's FrameLayout with its TextView
        // first, as startRequestBannerAd builds it.
        TextView text = (TextView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        System.out.println("The layout shows: " + text.getText());

        // A single ACTION_DOWN at (1, 1) is the only touch sent.
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1000); // the click count reaches the stand-in, which prints each request it receives
        service.stop();
    }
}
