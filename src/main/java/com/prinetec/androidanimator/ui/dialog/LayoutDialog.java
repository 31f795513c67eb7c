/*
 * Base dialog that keeps one content view and installs it when the dialog is created. The view is
 * either inflated from a layout in the constructor or supplied through setCustomView. onCreate
 * calls initContent, which sets the view and runs Butter Knife binding. Subclasses override
 * initContent, usually calling super first and then adjusting window attributes or wiring
 * listeners.
 */
package com.prinetec.androidanimator.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;

import butterknife.ButterKnife;

public class LayoutDialog extends AppCompatDialog
{
    private View contentView;

    public LayoutDialog (Context context)
    {
        super(context);
    }

    public LayoutDialog (Context context, int layoutResId)
    {
        super(context);
        // Inflated with no parent, so the root's layout_ attributes are not applied.
        contentView = getLayoutInflater().inflate(layoutResId, null);
    }

    public LayoutDialog (Context context, int theme, int layoutResId)
    {
        super(context, theme);
        contentView = getLayoutInflater().inflate(layoutResId, null);
    }

    public View getContentView()
    {
        return contentView;
    }

    /**
     * Takes effect only if it is called before initContent runs in onCreate.
     */
    public void setCustomView (View v)
    {
        if (contentView != v)
        {
            this.contentView = v;
        }
    }

    protected void initContent()
    {
        if (contentView != null)
        {
            setContentView(contentView);
            // Binding after setContentView lets the bound lookups find the views through
            // findViewById.
            ButterKnife.bind(this);
        }
    }

    @Override
    public <T extends View> T findViewById(int id)
    {
        // The window is searched first and the stored content view is the fallback, which also
        // works before the dialog is created.
        View v = super.findViewById(id);
        if (v == null)
        {
            if (contentView != null)
            {
                v = contentView.findViewById(id);
            }
        }

        return (T) v;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initContent();
    }
}
