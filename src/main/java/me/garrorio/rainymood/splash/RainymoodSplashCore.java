/*
 * Splash variant of the core. Each rotate step requests the ration at the given index on the main
 * thread and starts a timer that moves to the next index after SPLASH_WAIT. A success in either
 * form cancels that timer and records an exmet count for the adapter's ration before the usual
 * success handling.
 */
package me.garrorio.rainymood.splash;

import android.view.ViewGroup;

import java.util.Timer;

import me.garrorio.rainymood.itl.RainymoodConfigInterface;
import me.garrorio.rainymood.controller.RainymoodCore;
import me.garrorio.rainymood.model.obj.Ration;

// The splash core moves to the next ration on failure or when an ad has not come after the splash wait.
public final class RainymoodSplashCore extends RainymoodCore
{
    static final long SPLASH_WAIT = 3000L;

    private Timer timer;

    public RainymoodSplashCore(RainymoodConfigInterface configInterface)
    {
        super(configInterface);
    }

    @Override
    public void rotate(int index)
    {
        // Cancelling first keeps at most one pending timer, so an older wait cannot skip past a
        // ration started since.
        cancelTimer();
        Ration ration = leave(index);
        // A null ration ends the chain with no new timer.
        if (ration == null)
        {
            return;
        }
        mainHandler.post(new SplashAdTask(this, ration, configInterface.getActivityReference().get()));
        // The same lock as the synchronized cancelTimer guards the timer field.
        synchronized (this)
        {
            timer = new Timer();
            // Example: at index 0 the ad is requested now and, unless a success cancels it first,
            // index 1 is tried 3000 ms later.
            timer.schedule(new RotateTimerTask(this, index + 1), SPLASH_WAIT);
        }
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int type)
    {
        shown();
        super.requestAdSuccess(view, type);
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int type, int width, int height)
    {
        shown();
        super.requestAdSuccess(view, type, width, height);
    }

    private void shown()
    {
        cancelTimer();
        if (adapter != null)
        {
            countExmet(adapter.getRation());
        }
    }

    private synchronized void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
}
