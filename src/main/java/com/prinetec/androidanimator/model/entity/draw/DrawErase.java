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
 * previewPaint.
 */
public class DrawErase extends DrawShape {


    private float radius;

    private static final int minValue = 10;
    private static final int maxValue = 150;
    private Paint previewPaint;

    public DrawErase(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);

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
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {

        if (previewPaint != null) {
            if (tracker.hasTwoPoints()) {
                previewPaint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(tracker.path, previewPaint);
            } else if (tracker.hasDown()) {
                previewPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(tracker.down.x, tracker.down.y, radius, previewPaint);
            }
        }

    }

    @Override
    public void setPaint(Paint paint) {
        // previewPaint is built only on the first call. It is copied before DST_OUT is set, so the
        // preview paint draws normally. DST_OUT is set only on the paint passed on that first
        // call.
        if (previewPaint == null) {
            previewPaint = new Paint(paint);
            previewPaint.setColor(Color.BLACK);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            previewPaint.setStrokeCap(Paint.Cap.ROUND);
            previewPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        int alphaRange = maxValue - minValue;


        // map the paint alpha into [minValue, maxValue] for the preview
        int alpha = alphaRange * paint.getAlpha() / 255 + minValue;

        Log.i("info", "alpha:" + previewPaint.getAlpha() + ":" + alpha);


        previewPaint.setStrokeWidth(paint.getStrokeWidth());
        previewPaint.setAlpha(alpha);

        Log.i("info", "after alpha:" + previewPaint.getAlpha());

        this.paint = paint;
        // Radius is half the stroke width, so a tap dot matches the stroke thickness.
        radius = this.paint.getStrokeWidth() * 0.5f;

    }
}
