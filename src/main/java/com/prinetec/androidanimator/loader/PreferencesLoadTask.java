package com.prinetec.androidanimator.loader;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import oyz.com.task.callback.LoadCallback;

/**
 * Reads a preferences file off the main thread and hands its entries, as text, to the callback's
 * onProgress, then onMessage, then onFinish. Like a task it delivers once: an execute after that does
 * nothing, while one after a cancel, which drops the pending results, reads again.
 */
public class PreferencesLoadTask {
    private final LoadCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private boolean delivered;

    public PreferencesLoadTask(LoadCallback callback) {
        this.callback = callback;
    }

    public void execute(final SharedPreferences preferences) {
        if (delivered) {
            return;
        }
        cancelled = false;
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> values = new HashMap<>();
                for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                    values.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            delivered = true;
                            callback.onProgress(values);
                            callback.onMessage(values);
                            callback.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel(boolean mayInterrupt) {
        cancelled = true;
    }
}
