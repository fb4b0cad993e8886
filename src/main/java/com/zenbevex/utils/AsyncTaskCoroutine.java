/*
 * Runs a subclass's work off the main thread and hands its result back to the main thread, always
 * in the order onPreExecute, doInBackground, onPostExecute.
 */
package com.zenbevex.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for android.os.AsyncTask: onPreExecute on the calling thread, doInBackground on a pooled
 * background thread, onPostExecute posted to the main looper.
 */
public abstract class AsyncTaskCoroutine<Params, Result> {

    /**
     * One pool is shared by every task: idle threads are reused, and because they are daemon
     * threads they don't hold the process open.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final void execute(Params... params) {
        onPreExecute();
        // An exception from doInBackground isn't caught here, so no onPostExecute is posted for
        // that call. Each execute call runs the whole cycle again; nothing stops a second call.
        EXECUTOR.execute(() -> {
            Result result = doInBackground(params);
            mainHandler.post(() -> onPostExecute(result));
        });
    }
}
