/*
 * Runs the ration waterfall of one layout. rotate(index) finishes the current adapter, takes the
 * ration at that index from the newest config and has a new adapter request it. A failure posts
 * rotate(index + 1), so rations are tried in config order until one succeeds or the list ends. A
 * banner success goes to the layout through addMogoView; a success without a view asks the adapter
 * to show its interstitial. Shows and clicks are counted on the layout's scheduler, only while the
 * activity is still alive.
 */
package me.garrorio.rainymood.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import me.garrorio.rainymood.adp.RainymoodAdapter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigData;
import me.garrorio.rainymood.controller.count.AdsCount;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.itl.RainymoodCoreListener;
import me.garrorio.rainymood.model.obj.Ration;
import me.garrorio.rainymood.splash.RainymoodSplashCount;
import me.garrorio.rainymood.util.L;

// Hands the rations of the current config, one after another, to their adapters until one shows an ad.
public class RainymoodCore implements RainymoodCoreListener {

    protected final RainymoodConfigInterface configInterface;
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected RainymoodAdapter adapter;
    /**
     * Index of the ration being tried; requestAdFail advances from it.
     */
    protected int index;

    public RainymoodCore(RainymoodConfigInterface configInterface) {
        this.configInterface = configInterface;
    }

    public void rotate(int index) {
        Ration ration = leave(index);
        if (ration != null) {
            // The weak reference may already be cleared, in which case a null context is passed
            // on.
            handleRation(ration, configInterface.getActivityReference().get());
        }
    }

    // Finishes the adapter it leaves; the ration at index, or null past the last.
    protected final synchronized Ration leave(int index) {
        // finish and clearCache run before the next ration is chosen, so the old adapter's timer
        // stops and its late results no longer reach this core.
        if (adapter != null) {
            adapter.finish();
            adapter.clearCache();
            adapter = null;
        }
        RainymoodConfigData configData = configInterface.getRainymoodConfigCenter().adsMogoConfigDataList.getCurConfigData();
        List<Ration> rations = configData == null ? null : configData.getRationList();
        // Having no config yet, or an index past the last ration, ends the rotation: with 3
        // rations, a failure at index 2 calls rotate(3), which stops here.
        if (rations == null || index >= rations.size()) {
            L.i("Rainymood SDK", "RainymoodCore no more rations at " + index);
            return null;
        }
        this.index = index;
        return rations.get(index);
    }

    public void handleRation(Ration ration, Context context) {
        L.i("Rainymood SDK", "RainymoodCore handleRation " + ration.name + " type " + ration.type);
        // An unknown type or a failed construction yields null and counts as a failed request, so
        // the next ration is tried.
        adapter = AdapterRegistry.getInstance().newAdapter(configInterface, ration);
        if (adapter == null) {
            requestAdFail(null);
            return;
        }
        adapter.setRainymoodCore(this);
        adapter.handle();
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int type) {
        // Acts only for interstitials, where the view is null; a non-null view reported through
        // this overload is ignored.
        if (view == null && adapter != null) {
            adapter.showInterstitialAd();
        }
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int type, int width, int height) {
        // The view is centered at the given width and height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        configInterface.addMogoView(view, layoutParams);
    }

    @Override
    public void requestAdFail(ViewGroup view) {
        // Posted rather than called directly, so the adapter's callback returns before the
        // rotation finishes that adapter, and the rotation runs on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rotate(index + 1);
            }
        });
    }

    // A click on the layout: counted for the ration the adapter names.
    public void click() {
        Ration ration = adapter == null ? null : adapter.click();
        if (ration != null) {
            countClick(ration);
        }
    }

    public void countClick(Ration ration) {
        count(ration, true);
    }

    public void countExmet(Ration ration) {
        count(ration, false);
    }

    private void count(Ration ration, final boolean click) {
        final Activity activity = configInterface.getActivityReference().get();
        // Once the activity is gone, nothing is counted.
        if (activity == null) {
            return;
        }
        // The snapshot is made on the calling thread; the counting itself runs later on the
        // scheduler.
        final AdsCount count = new AdsCount(configInterface.getRainymoodConfigCenter().getAppid(), ration);
        configInterface.getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                if (click) {
                    new RainymoodSplashCount().countClick(count, activity);
                } else {
                    new RainymoodSplashCount().countExmet(count, activity);
                }
            }
        }, 0, TimeUnit.MILLISECONDS);
    }
}
