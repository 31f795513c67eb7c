/*
 * Abstract base for drawing shapes that builds one anti-aliased, round-capped Paint from a color
 * and a ShapeData holding alpha and stroke size, and reads those values back from the paint
 * through its getters. Subclasses receive a DrawVisitor through which they can create shapes, set
 * a color, map points and reach the bitmaps they draw on.
 */
package oyz.com.base.core;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;

import oyz.com.base.drawing.DrawListener;

/**
 * 绘制图形
 */
public abstract class DrawShape implements DrawListener {
    protected DrawVisitor drawVisitor;
    protected Paint paint;

    public DrawShape(int color, ShapeData data, DrawVisitor drawVisitor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        // Alpha is set after the color, so data.alpha replaces the alpha channel of the given
        // color.
        paint.setAlpha(data.alpha);
        paint.setStrokeWidth(data.size);
        paint.setDither(true);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);

        this.drawVisitor = drawVisitor;
        setPaint(paint);
    }

    @SuppressWarnings("unused")
    public int getAlpha() {
        return paint.getAlpha();
    }

    @SuppressWarnings("unused")
    public int getColor() {
        return paint.getColor();
    }

    @SuppressWarnings("unused")
    public ShapeData getData() {
        // Built from the current paint each time, so later changes to the paint show up here.
        ShapeData data = new ShapeData();
        data.alpha = getAlpha();
        data.size = getSize();
        return data;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return getClass().getName();
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @SuppressWarnings("unused")
    public float getSize() {
        return paint.getStrokeWidth();
    }

    public interface DrawVisitor {
        DrawListener createShape();

        void setColor(int color);

        Bitmap getBitmap();

        PointF mapPoint(PointF point);

        Bitmap getHighlightBitmap();
    }

    public static class ShapeData
    {
        public int alpha;
        public float size;

        /**
         * Returns a separate ShapeData with the same alpha and size; clone delegates here.
         */
        public ShapeData copy() {
            ShapeData data = new ShapeData();
            data.alpha = this.alpha;
            data.size = this.size;
            return data;
        }

        @Override
        public Object clone() {
            return copy();
        }
    }

}
