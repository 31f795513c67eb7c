/*
 * Soft-edged brush. setPaint gives the paint a normal blur whose radius is half the stroke width,
 * and every shape is drawn twice. A release without movement leaves a filled dot; otherwise it
 * leaves the stroked path. The preview shows the path once there are two points, or a dot after
 * the first touch.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

public class DrawFuzzy extends DrawShape {

    /**
     * Half the stroke width, so a tapped dot is as wide as a stroke; it stays 0 until setPaint
     * runs.
     */
    private float radius;

    public DrawFuzzy(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);
    }


    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {
        if (tracker.hasUp()) {

            if (!tracker.hasMovedFromDown()) {

                paint.setStyle(Paint.Style.FILL);
                // The second identical draw lands on the first, so under the usual source-over
                // blending the blurred, partly transparent edges come out denser.
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
            } else {

                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(tracker.path, paint);
                canvas.drawPath(tracker.path, paint);
            }
        }
    }

    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {


        if (tracker.hasTwoPoints()) {
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(tracker.path, paint);
            canvas.drawPath(tracker.path, paint);
        } else if (tracker.hasDown()) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
            canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
        }
    }

    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
        // The blur radius is fixed from the stroke width at this call; it changes only when
        // setPaint is called again.
        this.paint.setMaskFilter(new BlurMaskFilter(this.paint.getStrokeWidth() * 0.5f, BlurMaskFilter.Blur.NORMAL));

        radius = this.paint.getStrokeWidth() * 0.5f;
    }
}
