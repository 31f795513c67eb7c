package com.prinetec.androidanimator.callback;

import android.content.Context;
import android.widget.Toast;

import oyz.com.task.callback.LoadCallback;

/**
 * Passes a task's progress on to a display, runs the next step when the task is done, and says an
 * error in a toast as well.
 */
public class ProgressCallback implements LoadCallback {
    private final LoadCallback display;
    private final Context context;
    private final Runnable next;

    public ProgressCallback(LoadCallback display, Context context, Runnable next) {
        this.display = display;
        this.context = context;
        this.next = next;
    }

    @Override
    public void onStart() {
        display.onStart();
    }

    @Override
    public void onProgress(Object object) {
        display.onProgress(object);
    }

    @Override
    public void onMessage(Object object) {
        display.onMessage(object);
    }

    @Override
    public void onFinish() {
        display.onFinish();
        next.run();
    }

    @Override
    public void onError(Object object) {
        display.onError(object);
        Toast.makeText(context, String.valueOf(object), Toast.LENGTH_SHORT).show();
    }
}
