// Stand-in for the Hourglass library (com.ankushgrover.hourglass), written for this project from how
// the app calls it; not the library's code. A pausable countdown timer ticking on the main looper.
package com.ankushgrover.hourglass;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class Hourglass {

    private final long totalMillis;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long endTime;
    private boolean running;
    private boolean paused;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = 0;
                onTimerFinish();
                return;
            }
            onTimerTick(left);
            handler.postDelayed(this, Math.min(interval, left));
        }
    };

    public Hourglass(long totalMillis, long interval) {
        this.totalMillis = totalMillis;
        this.interval = interval;
    }

    public abstract void onTimerTick(long timeRemaining);

    public abstract void onTimerFinish();

    public void startTimer() {
        handler.removeCallbacks(tick);
        remaining = totalMillis;
        running = true;
        paused = false;
        endTime = SystemClock.elapsedRealtime() + remaining;
        tick.run();
    }

    public void pauseTimer() {
        if (!running || paused) return;
        handler.removeCallbacks(tick);
        remaining = endTime - SystemClock.elapsedRealtime();
        paused = true;
    }

    public void resumeTimer() {
        if (!running || !paused) return;
        paused = false;
        endTime = SystemClock.elapsedRealtime() + remaining;
        tick.run();
    }

    public void stopTimer() {
        handler.removeCallbacks(tick);
        running = false;
        paused = false;
        remaining = totalMillis;
    }
}
