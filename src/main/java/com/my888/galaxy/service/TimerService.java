package com.my888.galaxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * Runs for the 3 minutes in which the app refuses the same request again, then stops itself.
 * The screens look the service up by class name to tell whether that time is still running.
 */
public abstract class TimerService extends Service {

    /**
     * 3 × 60 × 1000 = 180000 ms.
     */
    static final long DURATION = 3 * 60 * 1000;

    Handler handler = new Handler();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start restarts the full 3 minutes instead of adding a second pending stop.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSelf();
            }
        }, DURATION);
        // If the system kills the service, it is not recreated, so the blocking time ends early.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops the pending stopSelf so it never runs after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
