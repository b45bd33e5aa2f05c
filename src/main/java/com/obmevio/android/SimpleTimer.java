/*
 * Counts whole seconds on a background java.util.Timer and delivers each tick and the final stop
 * to listeners through an Android Handler, so listener calls run on the Looper thread that created
 * the SimpleTimer rather than on the timer thread. start resets the count and cancels any earlier
 * timer before scheduling a task that runs once a second, and stop cancels it. With the never-stop
 * value as the finish time the timer ticks until stop is called.
 */
package com.obmevio.android;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleTimer {

    private static final int TIMER_TICK = 0;
    private static final int TIMER_FINISH = 1;
    /**
     * Sentinel for "no finish time"; any other value, including 0, ends the run once elapsed
     * seconds reach it.
     */
    private static final int NEVER_STOP = -1;

    public interface OnEndListener {
        void onEnd();
    }

    public interface OnTickListener {
        void onTick(long second);
    }

    private Timer timer;
    private long finishSeconds;
    private long elapsedSeconds;

    private Handler handler;

    private OnTickListener onTickListener;
    private OnEndListener onEndListener;

    public SimpleTimer() {
        this(NEVER_STOP);
    }

    public SimpleTimer(long finishSeconds) {
        this.finishSeconds = finishSeconds;
        this.handler = new InnerHandler(this);
    }

    /**
     * Holds the SimpleTimer and forwards TIMER_TICK with the boxed second count, or TIMER_FINISH,
     * to the private listener dispatchers.
     */
    private static class InnerHandler extends Handler {
        private SimpleTimer callback;

        InnerHandler(SimpleTimer callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_TICK:
                    callback.onTick((Long) msg.obj);
                    break;
                case TIMER_FINISH:
                    callback.onEnd();
                    break;
            }
        }
    }

    private void onEnd() {
        if (this.onEndListener != null) {
            this.onEndListener.onEnd();
        }
    }

    private void onTick(long second) {
        if (this.onTickListener != null) {
            this.onTickListener.onTick(second);
        }
    }

    public void setFinishSeconds(long time) {
        this.finishSeconds = time;
    }

    public void setOnEndListener(OnEndListener listener) {
        this.onEndListener = listener;
    }

    public void setOnTickListener(OnTickListener listener) {
        this.onTickListener = listener;
    }

    public void start() {
        this.elapsedSeconds = 0;
        // Cancelling first ensures that two tasks never tick at once when start is called again.
        this.stop();
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With finishSeconds 3: runs at 0, 1 and 2 seconds send ticks 0, 1 and 2, and the
                // run at 3 seconds stops the timer and sends the finish message. With 0, finish is
                // sent at once and no tick is sent.
                if (finishSeconds != NEVER_STOP && SimpleTimer.this.elapsedSeconds >= finishSeconds) {
                    stop();
                    handler.sendEmptyMessage(TIMER_FINISH);
                    return;
                }
                Message message = handler.obtainMessage();
                message.what = TIMER_TICK;
                message.obj = SimpleTimer.this.elapsedSeconds;
                handler.sendMessage(message);
                // The count is raised after the tick is queued, so the first tick reports 0.
                ++SimpleTimer.this.elapsedSeconds;
            }
        }, 0, 1000);
    }

    public void stop() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
}
