/*
 * Freehand drawing surface that turns touch events into straight segments between successive touch
 * points. The segments are drawn onto a canvas supplied from outside rather than in onDraw, and
 * the frame listener is told after each one.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Takes the finger's path and draws it, with the given paint, onto the given canvas; after each
 * move the frame listener hears that the canvas changed.
 */
public class TouchView extends View {
    /**
     * Canvas and paint come from the setters. While either is null, moves draw nothing, but the
     * listener still hears of them.
     */
    private Canvas canvas;
    private Paint paint;
    private CommonDrawView.FrameListener frameListener;
    private final Path path = new Path();
    private float lastX, lastY;

    public TouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public void setOnFrameListener(CommonDrawView.FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.moveTo(x, y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
            // The path holds only the latest segment, from the previous event's point to this one,
            // so no earlier stroke is drawn twice.
            path.reset();
            path.moveTo(lastX, lastY);
            path.lineTo(x, y);
            if (canvas != null && paint != null) {
                canvas.drawPath(path, paint);
            }
            if (frameListener != null) {
                frameListener.onFrame();
            }
        }
        // Every event, ACTION_DOWN included, updates the last point, which becomes the start of
        // the next segment.
        lastX = x;
        lastY = y;
        // Returning true for every event keeps the later moves and the lift coming to this view.
        return true;
    }
}
