/*
 * Samples colors from drawVisitor's highlight bitmap during a touch. The bitmap is fetched lazily
 * on the first preview or release, then recycled and dropped on release, so each gesture gets a
 * fresh one. radius is the centre line of the ring's band and width is the band's thickness.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.prinetec.androidanimator.config.AppConfig;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;
import oyz.com.base.drawing.DrawListener;

/**
 * Color picker. While the finger is down it shows a ring holding the color under the finger; on
 * release it passes that color, made opaque, to drawVisitor.setColor.
 */
public class DrawColor implements DrawListener {

    private DrawShape.DrawVisitor drawVisitor;
    private Paint paint;


    private Bitmap bitmap;


    private float radius;
    private float width;
    private PointF pointF;


    /**
     * Defaults scale with AppConfig.widthUnit: radius is 60 units and the band is 20 units thick.
     */
    public DrawColor(DrawShape.DrawVisitor drawVisitor) {
        this.drawVisitor = drawVisitor;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        float base = 20 * AppConfig.widthUnit;
        radius = base * 3;
        width = base;


        bitmap = null;
        pointF = new PointF();
    }


    /**
     * Replaces the default geometry: radius is a fifth of alpha and the band is half the radius,
     * so alpha 100 gives radius 20 and width 10. alpha must not be null, since intValue is called
     * on it.
     */
    public DrawColor(DrawShape.DrawVisitor drawVisitor,Integer alpha){
        this(drawVisitor);
        float temp = alpha.intValue() * 0.2f;
        this.radius = temp;
        width = temp * 0.5f;


    }


    /**
     * Returns the runtime class name, so a subclass reports its own name.
     */
    public String getName() {
        return getClass().getName();
    }

    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {
        if (tracker.hasUp()) {

            if (bitmap == null) {
                bitmap = drawVisitor.getHighlightBitmap();
            }
            int pixelColor = -1;
            try {
                pixelColor = bitmap.getPixel((int) tracker.last.x, (int) tracker.last.y);
                // Setting the alpha byte to full makes the committed color opaque even when the
                // sampled pixel is translucent.
                pixelColor = pixelColor | 0xFF000000;


                drawVisitor.setColor(pixelColor);
            } catch (Exception e) {
                // coordinate outside the bitmap or bitmap already recycled
            }


            // Recycling frees the bitmap, and the null makes the next gesture fetch a new one.
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
    }


    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {

        if (tracker.hasDown()) {

            pointF.set(tracker.last);
            // The ring is placed at the mapped point, while the pixel below is still read at the
            // raw tracker coordinates.
            pointF = drawVisitor.mapPoint(pointF);

            float x = pointF.x;
            float y = pointF.y;

            if (bitmap == null) {
                bitmap = drawVisitor.getHighlightBitmap();
            }

            int pixelColor = -1;
            try {
                pixelColor = bitmap.getPixel((int) (tracker.last.x), (int) (tracker.last.y));
            } catch (Exception e) {
                // coordinate outside the bitmap or bitmap already recycled
                return;
            }



            // keep the picker ring fully inside the bitmap
            float radiusAndWidth = radius + width * 0.5f;
            // With radius 60 and width 20 (widthUnit 1), radiusAndWidth is 70. So x=30 becomes 70,
            // and on a bitmap 1080 wide x=1050 becomes 1010.
            if (x < radiusAndWidth) {
                x = radiusAndWidth;
            } else if (bitmap.getWidth() - x < radiusAndWidth) {
                x = bitmap.getWidth() - radius - width * 0.5f;
            }

            if (y < radiusAndWidth) {
                y = radiusAndWidth;
            } else if (bitmap.getHeight() - y < radiusAndWidth) {
                y = bitmap.getHeight() - radius - width * 0.5f;
            }





            // Draws a blurred black outline at the band's inner and outer edges, then sharp white
            // circles on the same edges. Last comes the band in the sampled color, spanning radius
            // ± width/2 between them.
            int outlineWidth = 4;

            paint.setStrokeWidth(outlineWidth);
            paint.setColor(Color.BLACK);
            paint.setMaskFilter(new BlurMaskFilter(outlineWidth, BlurMaskFilter.Blur.OUTER));
            canvas.drawCircle(x, y, radius - width * 0.5f, paint);
            canvas.drawCircle(x, y, radiusAndWidth, paint);

            // The mask filter is cleared so the white lines and the band are not blurred. The
            // paint keeps its last settings into the next call.
            paint.setMaskFilter(null);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, radius - width * 0.5f, paint);
            canvas.drawCircle(x, y, radius + width * 0.5f, paint);


            paint.setStrokeWidth(width);
            // The preview keeps the pixel's own alpha, unlike the opaque color committed on
            // release.
            paint.setColor(pixelColor);
            canvas.drawCircle(x, y, radius, paint);

        }


    }


}
