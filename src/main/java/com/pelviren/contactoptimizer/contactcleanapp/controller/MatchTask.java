/*
 * Drives a progress value by reposting itself on a Handler as a Runnable, so run is the single
 * tick that every path schedules. start queues slow ticks, setTargetProgress and complete queue 25
 * ms ticks, and state and targetProgress decide whether, and how soon, run queues the next one.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.os.Handler;

/**
 * Simulates progress between 0 and 99 and completes at 100.
 * While simulating, each step waits longer than the one before.
 * Once a target progress above the current one is set, progress catches up in short steps.
 */
public class MatchTask implements Runnable {
    private static final String TAG = MatchTask.class.getSimpleName();

    private static final int SIMULATE_STEP_MS = 600;
    private static final int CATCH_UP_DELAY_MS = 25;
    private static final int MAX_SIMULATED_PROGRESS = 99;

    enum MatchState { SIMULATING, CATCHING_UP, COMPLETED_SUCCESSFULLY };

    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Made with the no-argument constructor, so ticks run on the Looper of the thread that builds
     * the task, and onProgress is called there.
     */
    private Handler handler = new Handler();
    private ProgressListener listener;
    private int targetProgress;
    private int progress;
    private MatchState state;

    public MatchTask(ProgressListener listener) {
        this.listener = listener;
    }

    private void notifyProgress() {
        listener.onProgress(progress);
    }

    public void start() {
        progress = 0;
        targetProgress = progress;
        state = MatchState.SIMULATING;
        handler.postDelayed(this, SIMULATE_STEP_MS);
    }

    /**
     * A target at or below the current progress changes nothing. The first higher target leaves
     * SIMULATING and drops the slow tick, and each such call queues a 25 ms tick.
     */
    public void setTargetProgress(int target) {
        targetProgress = target;
        if (targetProgress > progress) {
            if (state == MatchState.SIMULATING) {
                switchToCatchingUp();
            }
            handler.postDelayed(this, CATCH_UP_DELAY_MS);
        }
    }

    public void switchToCatchingUp() {
        state = MatchState.CATCHING_UP;
        handler.removeCallbacks(this);
    }

    public void complete() {
        state = MatchState.COMPLETED_SUCCESSFULLY;
        // At 99 the jump to 100 happens here at once. Below 99, a target of 100 lets 25 ms ticks
        // climb, and run makes the last step.
        if (progress == MAX_SIMULATED_PROGRESS) {
            handler.removeCallbacks(this);
            progress = 100;
            notifyProgress();
        } else {
            setTargetProgress(100);
        }
    }

    /**
     * Stops the pending ticks; no further progress is reported.
     */
    public void cancel() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Only a completed task may pass 99. After complete, a tick at 99 goes to 100; otherwise
        // the value is capped at 99.
        if (state == MatchState.COMPLETED_SUCCESSFULLY && progress == MAX_SIMULATED_PROGRESS) {
            progress = 100;
        } else {
            progress = Math.min(MAX_SIMULATED_PROGRESS, progress + 1);
        }

        notifyProgress();

        // Removing any pending copy before reposting keeps at most one tick queued from here.
        handler.removeCallbacks(this);

        if (targetProgress > progress) {
            handler.postDelayed(this, CATCH_UP_DELAY_MS);
        }
        else if (state == MatchState.SIMULATING && progress < MAX_SIMULATED_PROGRESS) {
            // The delay grows with progress: after reaching 1 the next tick waits 600 ms, and
            // after reaching 10 it waits 6000 ms.
            handler.postDelayed(this, SIMULATE_STEP_MS * progress);
        }
        else if (state == MatchState.SIMULATING) {
            // At 99 with no target, simulation stops and nothing stays queued until
            // setTargetProgress or complete is called.
            switchToCatchingUp();
        }
    }
}
