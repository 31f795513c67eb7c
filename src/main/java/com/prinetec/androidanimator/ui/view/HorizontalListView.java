/*
 * Horizontal row of adapter views. setAdapter and every data change rebuild all children at once,
 * without reusing views. onMeasure and onLayout then place the children side by side from the left
 * edge. Each child's click is reported through AdapterView's item click with its position and id.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all of its adapter's views out in one row, left to right, builds them anew whenever the
 * data changes, and reports a tap on one as an item click.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    /**
     * Both a change and an invalidation rebuild every child.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaches from the old adapter so that its changes no longer rebuild this view.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                final int position = i;
                // No convert view is passed, so each rebuild creates fresh views.
                final View child = adapter.getView(i, null, this);
                child.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is captured per child, so a click reports the index the child
                        // had at the last rebuild.
                        performItemClick(child, position, adapter.getItemId(position));
                    }
                });
                LayoutParams params = child.getLayoutParams();
                // Children without layout params get wrap-content on both axes.
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children may be as tall as this view's measured height but no taller. They are measured
        // at their own natural width.
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child sits at the top, with its left edge at the sum of the earlier widths:
            // widths 40 and 60 place the third child at x = 100. Nothing wraps or scrolls.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public View getSelectedView() {
        // No selection is kept, and setSelection does nothing.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
