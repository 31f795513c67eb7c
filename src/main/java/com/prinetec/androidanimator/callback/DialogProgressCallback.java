/*
 * Drives the activity's progress dialog through a load task's lifecycle. onStart hides the output
 * dialog, then resets and shows the progress dialog. Progress values arrive as decimal strings and
 * set the bar, and onFinish waits one second before dismissing and reporting. Every callback
 * dereferences the weakly held activity without a null check, so each call assumes the activity is
 * still reachable.
 */
package com.prinetec.androidanimator.callback;

import com.prinetec.androidanimator.MainActivity;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.ui.dialog.ProgressBarDialog;

import java.lang.ref.WeakReference;

import oyz.com.task.callback.LoadCallback;

public class DialogProgressCallback implements LoadCallback {
    /**
     * A weak reference does not stop the activity from being collected; get() then returns null.
     */
    final WeakReference<MainActivity> activityRef;

    public DialogProgressCallback(final MainActivity mainActivity) {
        this.activityRef = new WeakReference<>(mainActivity);
    }

    @Override
    public void onStart() {
        activityRef.get().getOutputDialog().dismiss();
        ((ProgressBarDialog) activityRef.get().getProgressDialog()).reset();
        activityRef.get().getProgressDialog().show();
        activityRef.get().showInfo(activityRef.get().getString(R.string.str_msg_21));
    }

    @Override
    public void onFinish() {
        try {
            // Blocks the calling thread for one second, keeping the finished bar on screen; if
            // interrupted, the dialog stays open and no finish message is shown.
            Thread.sleep(1000);
            activityRef.get().getProgressDialog().dismiss();
            activityRef.get().showInfo(activityRef.get().getString(R.string.str_msg19));

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(final Object object) {
        showStartMessage((String) object);
    }

    public void showStartMessage(final String s) {
        ((ProgressBarDialog) activityRef.get().getProgressDialog()).setMessage(activityRef.get().getString(R.string.str_msg19));
    }

    @Override
    public void onProgress(final Object object) {
        updateProgress((String) object);
    }

    /**
     * The payload must be a decimal integer string, e.g. "42" sets progress 42; anything else
     * makes parseInt throw NumberFormatException.
     */
    public void updateProgress(final String s) {
        ((ProgressBarDialog) activityRef.get().getProgressDialog()).setProgress(Integer.parseInt(s));
    }

    @Override
    public void onError(final Object object) {
        showErrorMessage((String) object);
    }

    public void showErrorMessage(final String s) {
        ((ProgressBarDialog) activityRef.get().getProgressDialog()).setErrorMessage(activityRef.get().getString(R.string.str_msg20));
    }
}
