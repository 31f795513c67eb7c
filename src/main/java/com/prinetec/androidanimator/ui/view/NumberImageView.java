/*
 * Image view that paints an integer as black outlined text near its top-left corner, over the
 * image. setNumber stores the value and invalidates the view. onDraw lays out a box a tenth of its
 * side in from the corner and centres the text vertically on that box.
 */
package com.prinetec.androidanimator.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class NumberImageView extends AppCompatImageView {
    private int number;
    private Paint textPaint;

    public NumberImageView(Context context) {
        super(context);
        initPaint();
    }

    public NumberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public NumberImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        // STROKE style draws only the outlines of the glyphs, not filled digits.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(20f);
    }


    public int getNumber() {
        return number;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For a height of 100, r is 40 and the box spans 4 to 44, so the text starts at x = 4 and
        // is centred on y = 24.
        float r = 0.4f * getHeight();
        float left = 0.1f * r;
        RectF rect = new RectF(left, left, left+ r, left+ r);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        float centerY = rect.centerY();
        float baseHeight=centerY - top * 0.5f - bottom * 0.5f;
        canvas.drawText(number + "", rect.left, baseHeight, textPaint);
    }

    public void setNumber(int number) {
        this.number = number;
        invalidate();
    }

    public void setTextSize(float size){
        textPaint.setTextSize(size);
    }
}
