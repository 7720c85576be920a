/*
 * One shared instance hands work either to a cached thread pool or to a Handler on the main
 * looper; postOnUi and postOnMain both post to the main thread's queue.
 */
package com.obnelor.graffitiview.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main thread.
 */
public class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();
    /**
     * A cached pool reuses idle threads and starts new ones when none is free, so posted tasks do
     * not queue behind each other.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public void postOnWorker(Runnable runnable) {
        worker.execute(runnable);
    }

    public void postOnUi(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void postOnMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
