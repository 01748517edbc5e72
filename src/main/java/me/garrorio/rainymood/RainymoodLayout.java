/*
 * Hosts the ad inside an app's activity. The constructor builds the config center for the app id,
 * ad type and device country. It picks the splash core for type 32 and the normal core for any
 * other type, and links three config sources into a chain. A scheduler task refreshes the config
 * through the chain's head off the main thread, then posts core.rotate(0) to the main thread, so
 * the first ration is tried only after the refresh has returned. The core and its adapters reach
 * back through the config interface for the activity, scheduler and config center, and they
 * deliver views through addMogoView.
 */
package me.garrorio.rainymood;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import me.garrorio.rainymood.controller.ClientInfo;
import me.garrorio.rainymood.controller.RainymoodCore;
import me.garrorio.rainymood.controller.adsmogoconfigsource.ConfigSourceBase;
import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.controller.adsmogoconfigsource.fast.RamSourceFast;
import me.garrorio.rainymood.controller.adsmogoconfigsource.fast.RomSourceFast;
import me.garrorio.rainymood.controller.adsmogoconfigsource.fast.ServiceSourceFast;
import me.garrorio.rainymood.controller.adsmogoconfigsource.normal.RamSourceNormal;
import me.garrorio.rainymood.controller.adsmogoconfigsource.normal.RomSourceNormal;
import me.garrorio.rainymood.controller.adsmogoconfigsource.normal.ServiceSourceNormal;
import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.splash.RainymoodSplashCore;
import me.garrorio.rainymood.util.TaskScheduler;

// The view an app puts into its activity: loads the config of its app id and ad type and shows the ad.
public class RainymoodLayout extends RelativeLayout implements RainymoodConfigInterface {

    private final WeakReference<Activity> activityReference;
    private final RainymoodConfigCenter configCenter;
    private final TaskScheduler scheduler = new TaskScheduler();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RainymoodCore core;

    // adType 32 is the splash ad
    public RainymoodLayout(Activity activity, String appid, int adType) {
        super(activity);
        // Held weakly so that the layout and its background tasks do not keep a finished activity
        // alive; every get() on it may return null.
        activityReference = new WeakReference<Activity>(activity);
        configCenter = new RainymoodConfigCenter(appid, adType, ClientInfo.getCountry(activity));
        core = adType == 32 ? new RainymoodSplashCore(this) : new RainymoodCore(this);
        // Splash ads try memory, then the service, then stored config; other types try stored
        // config, then the service, then memory. Each source's refreshConfig decides whether the
        // chain goes on.
        final ConfigSourceBase chain = adType == 32
                ? chain(new RamSourceFast(this), new ServiceSourceFast(this), new RomSourceFast(this))
                : chain(new RomSourceNormal(this), new ServiceSourceNormal(this), new RamSourceNormal(this));
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                chain.refreshConfig();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; rotating to index 0 finishes any earlier
                        // adapter before the first ration is handled.
                        core.rotate(0);
                    }
                });
            }
        }, 0, TimeUnit.MILLISECONDS);
    }

    /**
     * Links first to second to third and returns the head; the third keeps whatever nextSource it
     * was constructed with.
     */
    private static ConfigSourceBase chain(ConfigSourceBase first, ConfigSourceBase second, ConfigSourceBase third) {
        first.nextSource = second;
        second.nextSource = third;
        return first;
    }

    @Override
    public WeakReference<Activity> getActivityReference() {
        return activityReference;
    }

    @Override
    public TaskScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public RainymoodConfigCenter getRainymoodConfigCenter() {
        return configCenter;
    }

    // shows the ad view in place of the one before
    @Override
    public void addMogoView(final ViewGroup view, final RelativeLayout.LayoutParams layoutParams) {
        // Posted so adapters may call this from any thread while the view tree changes only on the
        // main thread; removeAllViews keeps at most one ad view in the layout.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                addView(view, layoutParams);
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so one tap with its moves and ACTION_UP makes one click; the
        // event still goes on to the children afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            core.click();
        }
        return super.dispatchTouchEvent(event);
    }
}
