/*
 * A TimerTask that calls rotate on the splash core with the index fixed at construction. It
 * catches every exception, because an uncaught one would end the Timer's thread.
 */
package me.garrorio.rainymood.splash;

import java.util.TimerTask;

import me.garrorio.rainymood.util.L;

final class RotateTimerTask extends TimerTask
{
    private RainymoodSplashCore core;
    private int index = 0;

    public RotateTimerTask(RainymoodSplashCore splashCore, int index)
    {
        this.core = splashCore;
        this.index = index;
    }

    @Override
    public final void run()
    {
        try
        {
            core.rotate(this.index);
        }
        catch (Exception e)
        {
            L.e("AdsMOGO SDK", "solash Core RotateTimerTask err:" + e);
        }
    }
}
