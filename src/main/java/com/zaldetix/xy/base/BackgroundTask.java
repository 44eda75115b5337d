/*
 * Runs doInBackground on a shared cached thread pool, then hands the result back by posting
 * onResult through the given ApiClient. With a null ApiClient the result is computed and then
 * dropped.
 */
package com.zaldetix.xy.base;

import com.zaldetix.xy.base.net.ApiClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class BackgroundTask<T> implements Runnable {
    /**
     * One pool serves every task of every subclass, and idle threads are reused.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    private ApiClient dispatcher;
    private Future<?> future;

    public BackgroundTask(ApiClient dispatcher) {
        this.dispatcher = dispatcher;
    }

    protected abstract T doInBackground();

    @Override
    public void run() {
        final T result = doInBackground();
        postToDispatcher(new Runnable() {
            @Override
            public void run() {
                onResult(result);
            }
        });
    }

    protected void onResult(T result) {

    }

    protected final void postToDispatcher(Runnable runnable) {
        if (dispatcher != null && runnable != null) {
            dispatcher.post(runnable);
        }
    }

    public BackgroundTask execute() {
        // The Future is kept so cancel can interrupt the worker; calling cancel before execute
        // does nothing.
        future = executor.submit(BackgroundTask.this);
        return this;
    }

    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }
}
