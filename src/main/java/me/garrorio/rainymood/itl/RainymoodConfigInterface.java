/*
 * Supplies ad code with what its host shares: the activity, held weakly so it can still be
 * collected, a task scheduler, the config center, and a way to place an ad view with layout
 * parameters.
 */
package me.garrorio.rainymood.itl;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;

import me.garrorio.rainymood.controller.adsmogoconfigsource.RainymoodConfigCenter;
import me.garrorio.rainymood.util.TaskScheduler;

public interface RainymoodConfigInterface {

    WeakReference<Activity> getActivityReference();

    TaskScheduler getScheduler();

    RainymoodConfigCenter getRainymoodConfigCenter();

    void addMogoView(ViewGroup view, RelativeLayout.LayoutParams layoutParams);
}
