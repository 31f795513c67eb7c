/*
 * Fills the area enclosed by the traced path with the paint color. The fill is committed on
 * release and previewed once the path has two points. Filling treats the open path as closed
 * between its last and first points.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Canvas;
import android.graphics.Paint;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

public class DrawLeaf extends DrawShape {


    public DrawLeaf(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);
    }


    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {
        if (tracker.hasUp()) {
            canvas.drawPath(tracker.path,paint);
        }

    }

    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {

        if(tracker.hasTwoPoints()){
            canvas.drawPath(tracker.path,paint);
        }
    }

    /**
     * Switching the paint to FILL makes the path's interior painted rather than its outline.
     */
    @Override
    public void setPaint(Paint paint) {
        this.paint = paint;
        this.paint.setStyle(Paint.Style.FILL);
    }
}
