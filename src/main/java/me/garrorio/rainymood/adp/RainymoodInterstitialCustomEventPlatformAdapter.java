/*
 * Base for interstitial adapters whose request and display are both done by a subclass. handle
 * starts the overall timer and calls startRequestInterstitialAd. The subclass reports the outcome
 * through notifyAdsmogoAdRequestAdSuccess or notifyAdsmogoAdRequestAdFail, which forward it to
 * sendInterstitialRequestResult. showInterstitialAd then lets the subclass display the ad. A show
 * success starts a 90-second close timer, and the close is reported either by the subclass or by
 * that timer, each cancelling the timer first. Unlike the banner base, looking up the activity
 * never reports a failure.
 */
package me.garrorio.rainymood.adp;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Timer;

import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.util.L;

import org.json.JSONObject;

public abstract class RainymoodInterstitialCustomEventPlatformAdapter extends RainymoodAdapter {


    /**
     * Non-null only between a reported show and its close or timeout; at most one exists at a
     * time.
     */
    private Timer closeTimer = null;

    public RainymoodInterstitialCustomEventPlatformAdapter(RainymoodConfigInterface config, Ration ration) {
        super(config, ration);
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform start,name:"
                + ration.name);
    }

    public abstract void startRequestInterstitialAd();

    public abstract void startShowInterstitialAd();

    public abstract void onFinishClearCache();


    @Override
    public void handle() {
        // The timer starts before the subclass request, so a request that never reports back still
        // ends in requestTimeOut.
        startFullTimer();
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform startRequestInterstitialAd");
        startRequestInterstitialAd();
    }

    @Override
    public Ration click() {
        return null;
    }

    @Override
    public void finish() {

    }

    @Override
    public void showInterstitialAd() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform startShowInterstitialAd");
        // The base step runs before the subclass is asked to display.
        super.showInterstitialAd();
        startShowInterstitialAd();
    }

    @Override
    public void clearCache() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform onFinishClearCache");
        // The base cache is cleared first, and only then does the subclass hook run.
        super.clearCache();
        onFinishClearCache();
    }


    /**
     * Parses the ration key as JSON on every call. It returns "" when the key is not JSON, lacks
     * the entry, or throws.
     */
    private String getAppIdValue(String key) {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform getAPPID");
        String id = "";
        try {
            JSONObject jsonObject = new JSONObject(getRation().key);
            id = jsonObject.getString(key);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "CustomEventPlatform getAPPID error:" + e.getMessage());
        }
        return id;
    }

    @Override
    public void requestTimeOut() {
        // The base timeout handling runs first, then the request is reported as failed.
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
        sendInterstitialRequestResult(false);
    }


    /**
     * Timer.cancel drops the pending task and ends the timer thread. Nulling the field makes
     * repeated calls harmless and lets startCloseTimer create a fresh timer.
     */
    final void cancelCloseTimer() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform shoutdownColseedTimer");
        if (closeTimer != null) {
            closeTimer.cancel();
            closeTimer = null;
        }
    }

    public String getAPPID_1() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform getAPPID_1");
        return getAppIdValue("APPID-1");
    }

    public String getAPPID_2() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform getAPPID_2");
        return getAppIdValue("APPID-2");
    }

    /**
     * Returns null at the first missing link without reporting anything, so callers must handle
     * null themselves.
     */
    protected Activity getCurrActivity() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform getRainymoodActivity");
        RainymoodConfigInterface config = adsMogoConfigInterfaceReference.get();
        if (config == null) {
            return null;
        }
        WeakReference<Activity> activity = config.getActivityReference();
        if (activity == null) {
            return null;
        }
        Activity mActivity = activity.get();
        if (mActivity == null) {
            return null;
        }
        return mActivity;
    }

    protected String getAdsPlatformName() {
        String name = "";
        if (getRation() != null) {
            name = getRation().name;
        }
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform getAdsPlatformName:" + name);
        return name;
    }

    protected void notifyAdsmogoAdClicked() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform notifyAdsmogoAdClicked");
        sendInterstitialClickCount();
    }

    protected void notifyAdsmogoAdCloseed() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform notifyAdsmogoAdCloseed");
        // The timer is cancelled first so its pending task cannot send a second close notice for
        // the same show.
        cancelCloseTimer();
        sendInterstitialCloseed(false);
    }

    protected void notifyAdsmogoAdRequestAdFail() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdFail");
        sendInterstitialRequestResult(false);
    }

    protected void notifyAdsmogoAdRequestAdSuccess() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
        sendInterstitialRequestResult(true);
    }

    protected void notifyAdsmogoAdShowSuccess() {
        sendInterstitialShowSucceed();
        // The close timer is armed only after the show has been reported.
        startCloseTimer();
    }

    private void startCloseTimer() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform startColseedTimer");
        // Any earlier timer is dropped so repeated show reports never leave two timers running.
        cancelCloseTimer();
        closeTimer = new Timer();
        // The task runs once, 90000 ms (90 s) later, on the Timer's own background thread rather
        // than the main thread.
        closeTimer.schedule(new CloseTimeoutTask(this), 90000L);
    }

    // Called by the close timer when the shown ad was not closed in time.
    final void onClosedTimeOut() {
        L.d("AdsMOGO SDK", "RainymoodInterstitialCustomEventPlatform colseedTimeOut");
        // Stopping the timer here ends its thread. The close is then reported the same way as a
        // user close.
        cancelCloseTimer();
        sendInterstitialCloseed(false);
    }
}
