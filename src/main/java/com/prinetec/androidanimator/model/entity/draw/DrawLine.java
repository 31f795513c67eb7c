/*
 * Draws a straight segment from the touch-down point and ignores the traced path: to the last
 * point as a preview once there are two points, and to the release point when the finger lifts.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Canvas;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

public class DrawLine extends DrawShape {


    public DrawLine(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);
    }


    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {
        if (tracker.hasUp()) {
            canvas.drawLine(tracker.down.x,tracker.down.y,tracker.up.x,tracker.up.y,paint);
        }
    }

    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {

        if(tracker.hasTwoPoints()){
            canvas.drawLine(tracker.down.x,tracker.down.y,tracker.last.x,tracker.last.y,paint);
        }

    }

}
