/*
 * Presents the frame rates allowed by AppConfig as a list anchored to the top-right corner and
 * reports the tapped rate to an OnFpsSelectedListener before closing. The labels and the value
 * passed back are computed from the same minimum and step, so a list position maps directly to a
 * rate.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;

public class FpsDialog extends LayoutDialog
{
    private OnFpsSelectedListener listener;

    public FpsDialog (Context context)
    {
        super(context, R.style.DialogTheme2, R.layout.list_fps);
    }

    /**
     * Set this before the user taps; with no listener set, a tap only closes the dialog.
     */
    public void setFpsListener (OnFpsSelectedListener listener)
    {
        this.listener = listener;
    }


    @Override
    protected void initContent ()
    {
        super.initContent();
        final View contentView = getContentView();
        if (contentView != null)
        {
            final Window window = getWindow();

            final WindowManager.LayoutParams p = window.getAttributes();
            // With TOP|RIGHT gravity, y is the gap below the top edge and x is the gap from the
            // right edge, both as truncated pixel sizes.
            p.gravity = Gravity.TOP | Gravity.RIGHT;
            final Resources rs = getContext().getResources();
            p.y = (int) rs.getDimension(R.dimen.layout_tool_marginTop);
            p.x = (int) rs.getDimension(R.dimen.layout_tool_marginRight);
            window.setAttributes(p);

            final ListView fpsList = contentView.findViewById(R.id.fps_list);
            final int max = AppConfig.maxFps, min = AppConfig.minFps, step = AppConfig.fpsStep;
            // one entry per step, starting at the minimum fps
            final String[] fpsArr = new String[(max - min + 1) / step];
            // Example: with min 1, max 30 and step 1, the array has 30 entries, from "1 fps"
            // through "30 fps".
            for (int i = 0; i < fpsArr.length; ++i)
            {
                fpsArr[i] = (i * step + min) + " fps";
            }

            fpsList.setAdapter(new ArrayAdapter(getContext(),
                    R.layout.item_list_simple,
                    fpsArr));

            fpsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    if (listener != null)
                    {
                        // Inverts the label formula; with min 1 and step 1, position 2 gives 3
                        // fps, which matches the third label.
                        final int fps = min + step * position;
                        listener.onFpsSelected(fps);
                    }

                    dismiss();
                }
            });
        }
    }

    /**
     * Receives the chosen rate in frames per second.
     */
    public interface OnFpsSelectedListener
    {
        public void onFpsSelected (int fps);
    }
}
