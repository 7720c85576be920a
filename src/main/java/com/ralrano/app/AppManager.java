package com.ralrano.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of the app's open screens (BaseActivity pushes each on create and takes it off on
 * destroy).
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final Stack<Activity> activityStack = new Stack<Activity>();

    public static AppManager getAppManager() {
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.push(activity);
    }

    /** The screen opened last, or null when none is open. */
    public Activity getCurrentActivity() {
        return activityStack.isEmpty() ? null : activityStack.peek();
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            activity.finish();
        }
        activityStack.clear();
    }
}
