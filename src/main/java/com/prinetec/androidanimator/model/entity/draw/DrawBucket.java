/*
 * Flood-fills a region of the visitor's bitmap with the paint color when the finger lifts.
 * onDrawing copies the pixels into an int array, and fillColor runs a scanline fill over it using
 * the shared mStack of seeds. The result is then written back with setPixels. A pixel joins the
 * region only when its ARGB value exactly equals the value under the release point, and the fill
 * spreads to the four neighbours, not to diagonals.
 */
package com.prinetec.androidanimator.model.entity.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;

import java.util.Stack;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.StrokeTracker;

public class DrawBucket extends DrawShape {

    /**
     * Seed points waiting to be filled; the stack is reused and cleared before each fill.
     */
    private Stack<Point> mStack;


    public DrawBucket(int color, ShapeData paintInfo, DrawVisitor drawVisitor) {
        super(color, paintInfo, drawVisitor);

        mStack = new Stack<>();
    }


    // scanline flood fill starting at (x, y)
    private void fillColor(int[] mBitmapPixels, int width, int height, int originalPixelValue, int newPixelValue, int x, int y) {
        // Each popped seed fills its whole run on its row, then seeds the rows above and below
        // within that span. Example: a seed at x=5 that fills 5,4,3 leftward and 6,7 rightward
        // gives the span 3..7.
        mStack.push(new Point(x, y));
        while (!mStack.isEmpty()) {
            Point p = mStack.pop();
            int count = fillLineLeft(mBitmapPixels, width, height, originalPixelValue, newPixelValue, p.x, p.y);
            // fillLineLeft counts the seed pixel itself, hence the +1; the right pass starts at
            // p.x + 1, and rightFillPoint is inclusive.
            int leftFillPoint = p.x - count + 1;

            count = fillLineRight(mBitmapPixels, width, height, originalPixelValue, newPixelValue, p.x + 1, p.y);
            int rightFillPoint = p.x + count;

            //处理上面的行
            if (p.y - 1 >= 0) {
                findSeedInNewLine(mBitmapPixels, width, height, originalPixelValue, p.y - 1, leftFillPoint, rightFillPoint);
            }

            //处理下面的行
            if (p.y + 1 < height) {
                findSeedInNewLine(mBitmapPixels, width, height, originalPixelValue, p.y + 1, leftFillPoint, rightFillPoint);
            }
        }
    }

    /**
     * Recolors leftward from x while pixels match and returns how many it recolored. A recolored
     * pixel no longer matches, so later scans skip it.
     */
    private int fillLineLeft(int[] mBitmapPixels, int width, int height, int originalPixelValue, int newPixelValue, int x, int y) {
        int count = 0;
        while (x >= 0) {
            int onePixel = y * width + x;

            if (needFillPixel(mBitmapPixels, originalPixelValue, onePixel)) {
                count++;
                x--;
                mBitmapPixels[onePixel] = newPixelValue;
            } else {
                break;
            }
        }
        return count;
    }

    private int fillLineRight(int[] mBitmapPixels, int width, int height, int originalPixelValue, int newPixelValue, int x, int y) {
        int count = 0;
        while (x < width) {
            int onePixel = y * width + x;

            if (needFillPixel(mBitmapPixels, originalPixelValue, onePixel)) {
                count++;
                x++;
                mBitmapPixels[onePixel] = newPixelValue;
            } else {
                break;
            }
        }
        return count;
    }

    /**
     * Scans from rightFillPoint down to leftFillPoint inclusive and pushes one seed at the
     * rightmost pixel of each run of matching pixels. A non-matching pixel ends the current run.
     */
    private void findSeedInNewLine(int[] mBitmapPixels, int width, int height, int originalPixelValue, int y, int leftFillPoint, int rightFillPoint) {
        boolean findSeed = false;

        int start = y * width + leftFillPoint;
        int end = y * width + rightFillPoint;

        for (int i = end; i >= start; i--) {
            if (needFillPixel(mBitmapPixels, originalPixelValue, i)) {

                if (!findSeed) {
                    // i indexes the flattened array, so the column is i modulo width.
                    int x = i % width;
                    findSeed = true;
                    mStack.push(new Point(x, y));
                }
            } else {
                findSeed = false;

            }
        }
    }


    private boolean needFillPixel(int[] mBitmapPixels,
                                  int originalPixelValue, int onePixel) {
        return mBitmapPixels[onePixel] == originalPixelValue;
    }


    @Override
    public void onDrawing(Canvas canvas, StrokeTracker tracker) {
        // Fills only on release; the canvas is unused because the visitor's bitmap is changed in
        // place.
        if (tracker.hasUp()) {
            Bitmap baseBitmap = drawVisitor.getBitmap();
            PointF pointF = tracker.up;

            // A release outside the bitmap fills nothing.
            if (pointF.x < 0 || pointF.y < 0 || pointF.x >= baseBitmap.getWidth() || pointF.y >= baseBitmap.getHeight()) {
                return;
            }
            int originalPixelValue = baseBitmap.getPixel((int) pointF.x, (int) pointF.y);
            // If the colors are equal, filled pixels would still match and seeds would be pushed
            // again forever, so nothing is done.
            if (paint.getColor() == originalPixelValue) {
                return;
            }

            int width = baseBitmap.getWidth();
            int height = baseBitmap.getHeight();
            int count = width * height;
            int[] mBitmapPixels = new int[count];
            baseBitmap.getPixels(mBitmapPixels, 0, width, 0, 0, width, height);

            mStack.clear();

            fillColor(mBitmapPixels, width, height, originalPixelValue, paint.getColor(), (int) pointF.x, (int) pointF.y);


            baseBitmap.setPixels(mBitmapPixels, 0, width, 0, 0, width, height);



        }
    }

    /**
     * The bucket shows no preview.
     */
    @Override
    public void onPreviewDrawing(Canvas canvas, StrokeTracker tracker) {


    }
}
