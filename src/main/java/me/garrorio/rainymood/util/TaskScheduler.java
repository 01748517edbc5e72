/*
 * Runs delayed tasks on one background thread shared by everything scheduled through this
 * instance, so tasks never run at the same time. A refused task, as after the executor is shut
 * down, is logged rather than thrown. schedule drops that result.
 */
package me.garrorio.rainymood.util;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class TaskScheduler {

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    public void schedule(Runnable task, long delay, TimeUnit unit) {
        scheduleDelayed(task, delay, unit);
    }

    // false when the task was refused
    public boolean scheduleDelayed(Runnable task, long delay, TimeUnit unit) {
        try {
            executor.schedule(task, delay, unit);
            return true;
        } catch (RejectedExecutionException e) {
            L.e("Rainymood SDK", "TaskScheduler refused a task: " + e.getMessage());
            return false;
        }
    }
}
