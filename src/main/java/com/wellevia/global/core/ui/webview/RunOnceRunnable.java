/*
 * Wraps a task so that any number of calls, from any threads, run it at most once.
 */
package com.wellevia.global.core.ui.webview;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the wrapped task the first time only.
 */
public class RunOnceRunnable implements Runnable {
    private final AtomicBoolean mDone = new AtomicBoolean();
    private final Runnable mTask;

    public RunOnceRunnable(Runnable task) {
        mTask = task;
    }

    @Override
    public void run() {
        // compareAndSet lets exactly one caller switch the flag. The flag is set before the task
        // runs, so a task that throws still counts as run.
        if (mDone.compareAndSet(false, true)) {
            mTask.run();
        }
    }
}
