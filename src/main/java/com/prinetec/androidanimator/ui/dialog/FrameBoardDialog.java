/*
 * Shows the view_frame_board layout as a full-width strip at the bottom of the screen, raised by
 * the tool bottom margin.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.util.ScreenUtils;

public class FrameBoardDialog extends LayoutDialog
{
    public FrameBoardDialog (Context context)
    {
        super(context, R.style.DialogTheme2, R.layout.view_frame_board);
    }

    @Override
    protected void initContent ()
    {
        super.initContent();
        final View v = getContentView();
        if (v != null)
        {
            setContentView(v);

            final Window w = getWindow();
            final WindowManager.LayoutParams p = w.getAttributes();
            // LEFT|BOTTOM gravity makes y an offset up from the bottom edge.
            p.gravity = Gravity.LEFT | Gravity.BOTTOM;
            p.y = (int) getContext().getResources().
                    getDimension(R.dimen.layout_tool_marginBottom);
            p.x = 0;
            // x is 0 so the strip starts at the left edge, and the width is the first element
            // returned by ScreenUtils.getScreenSize.
            p.width = ScreenUtils.getScreenSize(w.getWindowManager())[0];
            w.setAttributes(p);
        }
    }
}
