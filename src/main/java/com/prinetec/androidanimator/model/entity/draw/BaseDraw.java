/*
 * Holds the stroke Paint that drawing tools share. The constructor builds an anti-aliased,
 * dithered, round-capped paint from a color plus the width and alpha in a DrawData. The getters
 * then read every value back from that paint, so the paint is the only live state and a DrawData
 * is just a snapshot.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;

import oyz.com.base.drawing.DrawListener;

/**
 * Paint管理
 */
public abstract class BaseDraw implements DrawListener {

    /**
     * Width and alpha carried between tools; clone gives an independent copy, so changing one does
     * not change the other.
     */
    public static class DrawData {
        public float width;
        public int alpha;

        @Override
        public DrawData clone() {
            DrawData item = new DrawData();
            item.alpha = this.alpha;
            item.width = this.width;
            return item;
        }
    }

    /**
     * Callbacks a drawing tool uses to reach its host: current bitmaps, the active DrawListener,
     * color changes and point translation.
     */
    public interface DrawVisitor {
        void setColor(int color);

        Bitmap getCurBitmap();
        Bitmap createCurBackBitmap();

        DrawListener getCurDraw();

        PointF translatLocation(PointF pf);
    }

    protected Paint paint;
    protected DrawVisitor drawVisitor;

    public BaseDraw(int lastColor, DrawData data, DrawVisitor drawVisitor) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(lastColor);
        // Alpha must be set after the color, since setColor also replaces the alpha with the one
        // packed in lastColor.
        paint.setAlpha(data.alpha);
        paint.setStrokeWidth(data.width);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // drawVisitor is assigned before setPaint, so an overriding setPaint can already use it.
        this.drawVisitor = drawVisitor;
        setPaint(paint);
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public int getColor() {
        return paint.getColor();
    }

    /**
     * Builds a fresh DrawData from the paint each call; editing the result does not change this
     * tool.
     */
    public DrawData getData() {
        DrawData data = new DrawData();
        data.alpha = getAlpha();
        data.width = getSize();
        return data;
    }

    /**
     * Fully qualified name of the runtime subclass, so each concrete tool reports its own name.
     */
    public String getName() {
        return getClass().getName();
    }

    public Paint getPaint() {
        return paint;
    }

    public float getSize() {
        return paint.getStrokeWidth();
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }
}
