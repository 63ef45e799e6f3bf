/*
 * Keeps the one application object reachable through a static and tracks the live activities, so
 * other code can close the top screen or a failed one. onCreate must run before getInstance
 * returns anything but null. It also registers the callbacks that fill the list: each activity is
 * added when created and dropped when destroyed.
 */
package net.dornevio.payment_lib_android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    /**
     * Set in onCreate, and null until the platform creates the application.
     */
    private static MyApplication instance;

    /**
     * The activities that are alive, the newest last.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Appends, so the last entry is the most recently created activity still alive.
                // That need not be the one in front, and a finished activity stays listed until
                // onActivityDestroyed fires.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes the activity on top.
     */
    public void finishCurrentActivity() {
        if (!activities.isEmpty()) {
            activities.get(activities.size() - 1).finish();
        }
    }

    /**
     * Finishes an activity whose screen could not be built.
     */
    public void handleFatalError(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }
}
