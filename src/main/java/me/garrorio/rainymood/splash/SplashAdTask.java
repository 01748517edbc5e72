/*
 * Wraps one Ration and Context so handleRation runs on whatever thread executes this Runnable.
 * Unlike RotateTimerTask, it lets exceptions reach that executor.
 */
package me.garrorio.rainymood.splash;

import android.content.Context;

import me.garrorio.rainymood.model.obj.Ration;

final class SplashAdTask implements Runnable
{
    private Context context;
    private Ration ration;
    private RainymoodSplashCore core;

    public SplashAdTask(RainymoodSplashCore splashCore, Ration ration, Context activity)
    {
        this.core = splashCore;
        this.ration = ration;
        this.context = activity;
    }

    @Override
    public final void run()
    {
        core.handleRation(this.ration, this.context);
    }
}
