/*
 * Shows progress as a bar plus a percentage label, and can switch the label to a red error
 * message; reset restores white text and 0%. The view fields are looked up in initContent, so
 * setErrorMessage and setMessage need the dialog to have been created.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinetec.androidanimator.R;

public class ProgressBarDialog extends LayoutDialog
{
    private ProgressBar progressBar;
    private TextView messageView;

    public ProgressBarDialog (Context context)
    {
        super(context, R.style.DialogTheme, R.layout.dialog_progress);
    }

    public void setErrorMessage(String message)
    {
        messageView.setTextColor(Color.RED);
        messageView.setText(message);
    }

    public void setProgress (int progress)
    {
        if (progressBar != null)
        {
            progressBar.setProgress(progress);
            int p = progressBar.getProgress();
            // Uses the bar's clamped value: with max 100, setProgress(150) stores 100 and shows
            // "100%", while 37 shows "37%".
            p = p * 100 / progressBar.getMax();
            messageView.setText(p + "%");
        }
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }

    @Override
    protected void initContent ()
    {
        super.initContent();
        messageView = findViewById(R.id.txt_progress);
        progressBar = findViewById(R.id.progressBar1);
        progressBar.setMax(100);

        int p = progressBar.getProgress();
        p = p * 100 / progressBar.getMax();
        messageView.setText(p + "%");
    }

    public void reset()
    {
        // Before onCreate both fields are null, so this method and setProgress do nothing.
        if (progressBar != null)
        {
            messageView.setTextColor(Color.WHITE);
            setProgress(0);
        }
    }
}
