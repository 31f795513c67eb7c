package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

/**
 * Eraser. The committed stroke clears pixels with DST_OUT; the preview is drawn in black with
 * paint2.
 */
public class DrawErase extends DrawShape {


    private float radius;

    private static final int minValue = 10;
    private static final int maxValue = 150;
    private Paint paint2;

    public DrawErase(int index, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(index, paintInfo, drawVisitor);

    }

    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {

        if (tracker.hasUp()) {
            // A tap without movement erases a filled dot; a drag erases along the path.
            if (!tracker.hasMovedFromDown()) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint);
            } else {
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(tracker.path, paint);
            }
        }
    }

    @Override
    public void onTempleDrawing(Canvas canvas, StrokeTracker tracker) {

        if (paint2 != null) {
            if (tracker.hasTwoPoints()) {
                paint2.setStyle(Paint.Style.STROKE);
                canvas.drawPath(tracker.path, paint2);
            } else if (tracker.hasDown()) {
                paint2.setStyle(Paint.Style.FILL);
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, paint2);
            }
        }

    }

    @Override
    public void setPaint(Paint paint) {
        // paint2 is built only on the first call. It is copied before DST_OUT is set, so the
        // preview paint draws normally. DST_OUT is set only on the paint passed on that first
        // call.
        if (paint2 == null) {
            paint2 = new Paint(paint);
            paint2.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            paint2.setStrokeCap(Paint.Cap.ROUND);
            paint2.setStrokeJoin(Paint.Join.ROUND);
        }

        int index2 = maxValue - minValue;


        // map the paint alpha into [minValue, maxValue] for the preview
        int alpha = index2 * paint.getAlpha() / 255 + minValue;

        Log.i("info", "alpha:" + paint2.getAlpha() + ":" + alpha);


        paint2.setStrokeWidth(paint.getStrokeWidth());
        paint2.setAlpha(alpha);

        Log.i("info", "after alpha:" + paint2.getAlpha());

        this.paint = paint;
        // Radius is half the stroke width, so a tap dot matches the stroke thickness.
        radius = this.paint.getStrokeWidth() * 0.5f;

    }
}
