package com.evveza.androidmatkaa;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the default bet limits and the app lock. The app locks when a screen resumes after no
 * screen was resumed for LOCK_DELAY, so moving from one screen to the next does not lock it.
 */
public class Application extends android.app.Application {
    static int min_total = 10;
    static int max_total = 100000;
    static int min_single = 10;
    static int max_single = 10000;

    static final long LOCK_DELAY = 60 * 1000;

    private static boolean isLocked = false;
    // When the last screen left the foreground; 0 while a screen is shown.
    private static long stoppedAt = 0;

    // One queue for the whole app: a queue per call started worker threads that never stopped.
    private RequestQueue requestQueue;

    static RequestQueue requestQueue(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app.requestQueue == null) app.requestQueue = Volley.newRequestQueue(app);
        return app.requestQueue;
    }

    // Screens without their own lock calls (SetMPin, ChatScreen...) count too, so moving through
    // them does not lock the app.
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) { activityStarted(); }
            public void onActivityPaused(Activity a) { activityStopped(); }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
    }

    public static void activityStarted() {
        if (stoppedAt != 0 && SystemClock.elapsedRealtime() - stoppedAt >= LOCK_DELAY) {
            isLocked = true;
        }
        stoppedAt = 0;
    }

    public static void activityStopped() {
        stoppedAt = SystemClock.elapsedRealtime();
    }

    public static boolean getIsLocked() {
        return isLocked;
    }

    public static void setIsLocked(boolean locked) {
        isLocked = locked;
    }
}
