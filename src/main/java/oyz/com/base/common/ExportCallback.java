package oyz.com.base.common;

import com.prinetec.androidanimator.ui.dialog.ProgressBarDialog;

import oyz.com.task.callback.LoadCallback;

/**
 * Shows an export in a progress dialog. An export may take two steps, rendering and then encoding:
 * the first fills firstShare parts of the bar, the second the other secondShare parts; with a
 * firstShare of 0 there is only the encoding. The dialog closes when the last step is done.
 */
public class ExportCallback implements LoadCallback {
    private final ProgressBarDialog dialog;
    private final int firstShare;
    private final int secondShare;
    private boolean secondStep;

    public ExportCallback(ProgressBarDialog dialog, int firstShare, int secondShare) {
        this.dialog = dialog;
        this.firstShare = firstShare;
        this.secondShare = secondShare;
        this.secondStep = firstShare == 0;
    }

    @Override
    public void onStart() {
        if (!dialog.isShowing()) {
            dialog.show();
            dialog.reset();
        }
    }

    @Override
    public void onProgress(Object object) {
        int percent = Integer.parseInt((String) object);
        int total = firstShare + secondShare;
        int done = secondStep ? firstShare * 100 / total + percent * secondShare / total : percent * firstShare / total;
        dialog.setProgress(done);
    }

    @Override
    public void onMessage(Object object) {
        dialog.setMessage((String) object);
    }

    @Override
    public void onFinish() {
        if (secondStep) {
            dialog.dismiss();
        } else {
            secondStep = true;
        }
    }

    @Override
    public void onError(Object object) {
        dialog.setErrorMessage((String) object);
    }
}
