/*
 * Wraps an HColorPickerView sized to the screen in a dialog and reports the outcome to an
 * OnColorChosenListener. Unlike most LayoutDialog subclasses it inflates nothing up front:
 * initContent builds the picker, stores it with setCustomView and shows it. So setInitialColor has
 * an effect only after the dialog has been created. Both buttons notify the listener and then
 * dismiss.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.view.View;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.ui.view.HColorPickerView;
import com.prinetec.androidanimator.util.ScreenUtils;

public class ColorPickerDialog extends LayoutDialog
{
    private OnColorChosenListener listener;

    public ColorPickerDialog (Context context)
    {
        super(context);
    }

    public void setColorListener (OnColorChosenListener listener)
    {
        this.listener = listener;
    }

    public void setInitialColor(int oldColor)
    {
        final View contentView = getContentView();
        if (contentView != null && contentView instanceof HColorPickerView)
        {
            ((HColorPickerView) contentView).setOldColor(oldColor);
        }
    }

    @Override
    protected void initContent ()
    {
        final int[] screenSize = ScreenUtils.getScreenSize(getWindow().getWindowManager());

        final HColorPickerView picker = new HColorPickerView(getContext(), screenSize);
        // Storing the picker as the custom view lets getContentView and the findViewById fallback
        // reach it.
        this.setCustomView(picker);

        picker.setOnOkButtonClickLisener(new HColorPickerView.ButtonClickListener()
        {
            @Override
            public void onClick ()
            {
                // OK reports the picked color as the new value and the starting color as the old
                // value.
                if (listener != null)
                {
                    listener.onColorChosen(picker.getNewColor(), picker.getOldColor());
                }

                ColorPickerDialog.this.dismiss();
            }
        });

        picker.setOnCansleButtonClickLisener(new HColorPickerView.ButtonClickListener()
        {
            @Override
            public void onClick ()
            {
                // Cancel reports the starting color as both values, so a listener that compares
                // them sees no change.
                if (listener != null)
                {
                    listener.onColorChosen(picker.getOldColor(), picker.getOldColor());
                }
                ColorPickerDialog.this.dismiss();
            }
        });

        picker.setTextSize(getContext().getResources().getDimension(R.dimen.btn_text_size));
        setContentView(picker);
        setTitle("调色盘");
    }

    /**
     * Both picker buttons call this exactly once per click, before the dialog is dismissed.
     */
    public interface OnColorChosenListener
    {
        public void onColorChosen (int cNew, int cOld);
    }
}
