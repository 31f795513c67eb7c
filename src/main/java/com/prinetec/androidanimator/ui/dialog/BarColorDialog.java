/*
 * Shows the bar_color layout as a dialog pinned to the bottom-right corner of the screen, using
 * the tool margin dimensions as offsets. It relies on LayoutDialog.initContent to set and bind the
 * content before it moves the window.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.prinetec.androidanimator.R;

public class BarColorDialog extends LayoutDialog
{
    public BarColorDialog (Context context)
    {
        super(context, R.style.DialogTheme2, R.layout.bar_color);
    }

    @Override
    protected void initContent ()
    {
        super.initContent();
        if (getContentView() != null)
        {
            final Window window = getWindow();

            final WindowManager.LayoutParams p = window.getAttributes();

            p.gravity = Gravity.BOTTOM | Gravity.RIGHT;

            final Resources rs = getContext().getResources();

            // With BOTTOM|RIGHT gravity, y is measured up from the bottom edge and x in from the
            // right edge; the float pixel size is truncated, so 24.7 becomes 24.
            p.y = (int) rs.getDimension(R.dimen.layout_tool_marginBottom);
            p.x = (int) rs.getDimension(R.dimen.layout_tool_marginRight);

            window.setAttributes(p);
        }
    }
}
