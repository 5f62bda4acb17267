/*
 * Posts a single Runnable to a main-looper Handler after the set delay; cancel removes only the
 * Runnable currently held, so replacing the task after start leaves the posted one in place.
 */
package com.bralera.edu.sleepstory.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one task once, after a delay, on the main thread: delay(ms).task(runnable).start().
 */
public class DelayedTask {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A delay left at 0 queues the task to run as soon as the main looper reaches it.
     */
    private long delay = 0L;
    private Runnable task = null;

    public DelayedTask delay(long delay) {
        this.delay = delay;
        return this;
    }

    public DelayedTask task(Runnable task) {
        this.task = task;
        return this;
    }

    public void start() {
        if (task != null) {
            handler.postDelayed(task, delay);
        }
    }

    /**
     * Drops the task if it has not run yet.
     */
    public void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
        }
    }
}
