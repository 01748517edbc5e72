/*
 * Base of the adapters that each request the ad of one ration. The core creates one, calls
 * setRainymoodCore, then handle; subclasses report the outcome through
 * sendInterstitialRequestResult and count shows and clicks through the other send methods. One
 * Timer at a time guards a request, and when it fires, requestTimeOut runs on the timer's thread.
 * The listener is cleared on the first result, so a request reports at most once, and clearCache
 * silences any late result.
 */
package me.garrorio.rainymood.adp;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import me.garrorio.rainymood.controller.RainymoodCore;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.itl.RainymoodCoreListener;
import me.garrorio.rainymood.model.obj.Ration;

// Requests the ad of one ration and reports to the core.
public abstract class RainymoodAdapter {

    /**
     * Milliseconds, so startFullTimer waits 10 seconds.
     */
    protected static final int TIMEOUT_TIME = 10000;

    protected WeakReference<RainymoodConfigInterface> adsMogoConfigInterfaceReference;
    /**
     * Starts as an empty reference rather than null so the count methods can call get() before
     * setRainymoodCore.
     */
    protected WeakReference<RainymoodCore> adsMogoCoreReference = new WeakReference<RainymoodCore>(null);
    protected RainymoodCoreListener adsMogoCoreListener;
    private final Ration ration;
    private Timer timer;

    public RainymoodAdapter(RainymoodConfigInterface config, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<RainymoodConfigInterface>(config);
        this.ration = ration;
    }

    public void setRainymoodCore(RainymoodCore core) {
        adsMogoCoreReference = new WeakReference<RainymoodCore>(core);
        adsMogoCoreListener = core;
    }

    public abstract void handle();

    // the ration to count for a click on the layout, or null
    public abstract Ration click();

    public abstract void finish();

    // Forgets the request: its timer stops and no late result of it reaches the core.
    public void clearCache() {
        shoutdownTimer();
        adsMogoCoreListener = null;
    }

    public void requestTimeOut() {
        shoutdownTimer();
    }

    public void showInterstitialAd() {
    }

    public void onPageComplete() {
    }

    public Ration getRation() {
        return ration;
    }

    protected void startFullTimer() {
        startTimer(TIMEOUT_TIME);
    }

    /**
     * Synchronized with shoutdownTimer so a restart cancels the previous Timer before making a new
     * one; each Timer keeps its own thread until cancelled.
     */
    protected synchronized void startTimer(long timeout) {
        shoutdownTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestTimeOut();
            }
        }, timeout);
    }

    protected synchronized void shoutdownTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected void sendInterstitialRequestResult(boolean result) {
        shoutdownTimer();
        // Read into a local and nulled before the call, so a second result, such as a late success
        // after a failure, finds null and returns.
        RainymoodCoreListener listener = adsMogoCoreListener;
        if (listener == null) {
            return;
        }
        adsMogoCoreListener = null;
        if (result) {
            // Passes a null view with the ration's type; RainymoodCore takes a null view as an
            // interstitial to show.
            listener.requestAdSuccess(null, ration.type);
        } else {
            listener.requestAdFail(null);
        }
    }

    protected void sendInterstitialShowSucceed() {
        RainymoodCore core = adsMogoCoreReference.get();
        if (core != null) {
            core.countExmet(ration);
        }
    }

    protected void sendInterstitialClickCount() {
        RainymoodCore core = adsMogoCoreReference.get();
        if (core != null) {
            core.countClick(ration);
        }
    }

    protected void sendInterstitialCloseed(boolean closed) {
        clearCache();
    }
}
