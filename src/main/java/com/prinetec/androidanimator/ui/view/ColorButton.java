/*
 * An image button that marks its current color with a filled circle in the bottom-right corner,
 * drawn over the normal button content. The color lives only in the fill paint, so getColor reads
 * it back. setColor notifies the listener, while applyColor with doAction false changes the color
 * silently.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

public class ColorButton extends AppCompatImageButton {
    /**
     * Circle radius and corner margin as fractions of the view width, used for both axes.
     */
    private float radiusRatio;
    private float offsetRatio;
    public interface OnColorChangedListener {
        void onColorChanged(int newColor, int oldColor);
    }

    private Paint fillPaint;
    private OnColorChangedListener listener;

    public ColorButton(Context context) {
        super(context);
        initPaint(null);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    private void initPaint(AttributeSet attrs) {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        radiusRatio = 0.12F;
        offsetRatio = 0.1F;
    }

    /**
     * The old color is read before the paint changes so the listener receives both colors. The
     * listener is called even when the color is unchanged.
     */
    public void applyColor(int newColor, boolean doAction) {
        int oldColor = getColor();
        fillPaint.setColor(newColor);
        this.invalidate();
        if (doAction && listener != null) {
            listener.onColorChanged(newColor, oldColor);
        }
    }

    /**
     * Before any color is applied, this is the Paint default, opaque black.
     */
    public int getColor() {
        return fillPaint.getColor();
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // On a 100 by 100 button, radius 12 and offset 10 put the centre at (78, 78), leaving a
        // 10-pixel gap at the right and bottom edges.
        float radius = getWidth() * radiusRatio;
        float offset = getWidth() * offsetRatio;
        canvas.drawCircle(getWidth() - radius - offset,
                getHeight() - radius - offset, radius,
                fillPaint);
    }

    public void setColor(int newColor) {
        applyColor(newColor, true);
    }

    public void setOnColorChangedListener(OnColorChangedListener l) {
        listener = l;
    }
}
