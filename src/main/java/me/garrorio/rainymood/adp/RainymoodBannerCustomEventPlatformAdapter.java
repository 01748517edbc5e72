/*
 * Base for banner adapters that leave the actual ad request to a subclass. handle starts the
 * overall timer and calls startRequestBannerAd. The subclass places its view through addAdView and
 * then reports through notifyAdsmogoAdRequestAdSuccess or notifyAdsmogoAdRequestAdFail. Every
 * outcome, including a timeout or a lost config or activity, ends in notifyRequestResult. That
 * method stops the timer and gives the core listener at most one result. App ids are read from the
 * ration key, parsed as JSON.
 */
package me.garrorio.rainymood.adp;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.itl.RainymoodCoreListener;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.util.L;

import org.json.JSONObject;

public abstract class RainymoodBannerCustomEventPlatformAdapter extends RainymoodAdapter {

    /**
     * Banner container stored by addAdView and handed to the listener on both success and failure.
     * A success report is only forwarded once this is non-null.
     */
    private ViewGroup adView = null;

    public RainymoodBannerCustomEventPlatformAdapter(RainymoodConfigInterface config, Ration ration) {
        super(config, ration);
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform start,name:"
                + ration.name);
    }

    public abstract void startRequestBannerAd();

    public abstract void onFinishClearCache();

    @Override
    public void handle() {
        // The timer starts before the subclass request, so a subclass that never reports back
        // still ends in requestTimeOut.
        startFullTimer();
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform startRequestBannerAd");
        startRequestBannerAd();
    }

    @Override
    public Ration click() {
        return getRation();
    }

    @Override
    public void finish() {

    }

    @Override
    public void clearCache() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform onFinishClearCache");
        // The base cache is cleared first, and only then does the subclass hook run.
        super.clearCache();
        onFinishClearCache();
    }

    private void notifyRequestResult(boolean result) {
        shoutdownTimer();
        // The listener is taken and cleared before anything else. A timeout after a success, or
        // the failure that getRainymoodActivity reports when config is gone, then finds null and
        // returns, so one request yields one callback.
        RainymoodCoreListener listener = adsMogoCoreListener;
        adsMogoCoreListener = null;
        if (listener == null) {
            return;
        }
        // getRainymoodActivity may call back into this method with false. Because the listener is
        // already null, that nested call only stops the timer again. The result is then dropped
        // without notifying anyone.
        Activity activity = getRainymoodActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (!result) {
            listener.requestAdFail(adView);
        } else {
            listener.requestAdSuccess(adView, getRation().type);
        }
    }

    /**
     * Parses the ration key as a JSON object on every call. It returns "" when the key is not
     * JSON, lacks the entry, or throws. For example, {"APPID-1":"abc"} gives "abc" for APPID-1 and
     * "" for APPID-2.
     */
    private String getAppIdValue(String key) {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform getAPPID");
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
        super.requestTimeOut();
        L.e("AdsMOGO SDK", "ad : " + getAdsPlatformName() + " time out");
        notifyRequestResult(false);
    }

    public void addAdView(ViewGroup adView) {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform adView:" + adView);
        this.adView = adView;
        // The banner is sized to its content and centred in a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        // The config is held weakly. If it has been collected the view cannot be placed, so the
        // request fails, although adView stays stored.
        RainymoodConfigInterface config = adsMogoConfigInterfaceReference.get();
        if (config == null) {
            notifyRequestResult(false);
            return;
        }
        config.addMogoView(adView, layoutParams);
    }

    public String getAPPID_1() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform getAPPID_1");
        return getAppIdValue("APPID-1");
    }

    public String getAPPID_2() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform getAPPID_2");
        return getAppIdValue("APPID-2");
    }

    /**
     * Each missing link reports a failure, so a subclass that calls this after the config or
     * activity is gone also ends the pending request.
     */
    protected Activity getRainymoodActivity() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform getRainymoodActivity");
        RainymoodConfigInterface config = adsMogoConfigInterfaceReference.get();
        if (config == null) {
            notifyRequestResult(false);
            return null;
        }
        WeakReference<Activity> activity = config.getActivityReference();
        if (activity == null) {
            notifyRequestResult(false);
            return null;
        }
        Activity currentActivity = activity.get();
        if (currentActivity == null) {
            notifyRequestResult(false);
            return null;
        }
        return currentActivity;
    }

    protected String getAdsPlatformName() {
        // Stays "" when there is no ration.
        String name = "";
        if (getRation() != null) {
            name = getRation().name;
        }
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform getAdsPlatformName:" + name);
        return name;
    }

    protected void notifyAdsmogoAdRequestAdFail() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform notifyAdsmogoAdRequestAdFail");
        notifyRequestResult(false);
    }

    protected void notifyAdsmogoAdRequestAdSuccess() {
        L.d("AdsMOGO SDK", "RainymoodBannerCustomEventPlatform notifyAdsmogoAdRequestAdSuccess");
        // A success reported before addAdView is ignored. The request then ends through a later
        // failure report or the timeout.
        if (adView != null) {
            notifyRequestResult(true);
        }
    }

}
