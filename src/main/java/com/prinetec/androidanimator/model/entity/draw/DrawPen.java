/*
 * Freehand pen: on release it strokes the traced path, or draws a filled dot if the finger never
 * moved. The preview does the same while the finger is down, with a dot until there are two
 * points.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

/**
 * 画笔
 */
public class DrawPen extends DrawShape {

    /**
     * Half the stroke width, so a dot matches the stroke's thickness; it stays 0 until setPaint
     * runs.
     */
    private float radius;

    public DrawPen(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);
    }

    @Override
    public Paint getPaint() {
        return paint;
    }

    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {

        if (tracker.hasUp()) {
            if (!tracker.hasMovedFromDown()) {
                // The style is set before each draw because the same paint switches between filled
                // dots and stroked paths.
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(tracker.path, paint);

            }
        }
    }

    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {

        if (tracker.hasTwoPoints()) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tracker.path, paint);

        } else if (tracker.hasDown()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
        }


    }

    /**
     * radius is read from the stroke width only here, so width changes reach the dot size only
     * through setPaint.
     */
    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
        radius = this.paint.getStrokeWidth() * 0.5f;

    }

}
