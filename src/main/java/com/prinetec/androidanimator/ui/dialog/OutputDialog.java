/*
 * Lets the user pick an output type from the dialog_output layout and reports it as a number to an
 * OnOutputTypeSelectedListener. initContent centers the window and routes the cancel and output
 * buttons to onClick, which either closes the dialog or reads the radio group.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import com.prinetec.androidanimator.R;

public class OutputDialog extends LayoutDialog implements View.OnClickListener
{
    private OnOutputTypeSelectedListener listener;

    public OutputDialog (Context context)
    {
        super(context, R.style.DialogTheme2, R.layout.dialog_output);
    }

    public void setOutputListener (OnOutputTypeSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void initContent ()
    {
        super.initContent();

        final Window window = getWindow();
        final WindowManager.LayoutParams p = window.getAttributes();

        p.gravity = Gravity.CENTER;
        window.setAttributes(p);

        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_output).setOnClickListener(this);
    }

    @Override
    public void onClick (View view)
    {
        // Cancel only closes the dialog; output reports the choice and leaves the dialog open.
        int id = view.getId();
        if (id == R.id.btn_cancel)
        {
            dismiss();
        }
        else if (id == R.id.btn_output)
        {
            // Without a listener, the output button has no effect.
            if (listener != null)
            {
                RadioGroup group = findViewById(R.id.rgoup_output_type);
                // GIF maps to 1; every other state of the group, including nothing checked, maps
                // to 2.
                if (group.getCheckedRadioButtonId() == R.id.output_gif)
                {
                    listener.onOutputTypeSelected(1);
                }
                else
                {
                    listener.onOutputTypeSelected(2);
                }
            }
        }
    }

    @Override
    public void setContentView (int layoutResId)
    {
        // Also inflates a second, separate copy as the stored content view, so getContentView is
        // not null. findViewById still finds the displayed views first, because the window is
        // searched before that copy.
        super.setContentView(layoutResId);
        setCustomView(getLayoutInflater().inflate(layoutResId, null));
    }

    public interface OnOutputTypeSelectedListener
    {
        public void onOutputTypeSelected (int output);
    }
}
