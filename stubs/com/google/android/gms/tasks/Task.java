/*
 * Plain stand-in for Google Play services Tasks (com.google.android.gms.tasks), written from this
 * project's callers (GoogleGameController), not the real SDK.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The outcome of some work that runs later on the main looper. Listeners added before the work is
 * done run when it is done; listeners added after run on the next turn of the main looper.
 */
public class Task<T> {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private boolean complete = false;
    private T result;
    private Exception exception;

    /**
     * For the other stand-ins: work is posted to the main looper; what it returns is the result,
     * what it throws is the failure.
     */
    public Task(final Callable<T> work) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result = work.call();
                } catch (Exception e) {
                    exception = e;
                }
                complete = true;
                for (Runnable r : waiting) {
                    r.run();
                }
                waiting.clear();
            }
        });
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception == null) {
                    listener.onSuccess(result);
                }
            }
        });
    }

    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnFailureListener(Activity activity, final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
    }

    private Task<T> whenComplete(Runnable r) {
        if (complete) {
            handler.post(r);
        } else {
            waiting.add(r);
        }
        return this;
    }
}
