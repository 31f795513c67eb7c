/*
 * Routes a load task's results back to the activity: progress payloads are string maps handed to
 * restoreSettings, a message marks the work as pending save, and finish asks the activity to
 * redraw. Start does nothing, and error only casts its payload.
 */
package com.prinetec.androidanimator.callback;

import com.prinetec.androidanimator.MainActivity;

import java.lang.ref.WeakReference;
import java.util.Map;

import oyz.com.task.callback.LoadCallback;

public class ResultCallback implements LoadCallback {
    final WeakReference<MainActivity> activityRef;

    public ResultCallback(final MainActivity mainActivity) {
        this.activityRef = new WeakReference<>(mainActivity);
    }


    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {
        activityRef.get().onDrawChanged();
    }

    @Override
    public void onMessage(final Object object) {
        // The map's contents are not used; only the arrival of the message matters.
        markSavePending((Map<String, String>) object);
    }

    public void markSavePending(final Map<String, String> map) {
        activityRef.get().markSavePending();
    }

    @Override
    public void onProgress(final Object object) {
        // The cast is unchecked, so only a payload that is not a Map fails here, with
        // ClassCastException.
        restoreSettings((Map<String, String>) object);
    }

    public void restoreSettings(final Map<String, String> map) {
        activityRef.get().restoreSettings(map);
    }

    @Override
    public void onError(final Object object) {
        onEmpty((Map<String, String>) object);
    }

    public void onEmpty(final Map<String, String> map) {

    }
}
