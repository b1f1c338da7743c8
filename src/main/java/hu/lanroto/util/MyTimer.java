package hu.lanroto.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task again and again on a background thread, every periodMillis, until cancelled. The
 * task itself must post to the UI thread when it touches views.
 */
public class MyTimer {
    private Timer timer;

    /** The first run comes one period after the call; a task scheduled before is cancelled. */
    public synchronized void schedule (final Runnable task, int periodMillis) {
        cancel();
        timer = new Timer(true);
        timer.scheduleAtFixedRate(new TimerTask() {
            public void run () {
                task.run();
            }
        }, periodMillis, periodMillis);
    }

    public synchronized void cancel () {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
