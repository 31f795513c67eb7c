/*
 * Tracks a two-finger gesture and turns it into a view matrix. startGesture records both starting
 * touch points and snapshots the current offset and scale. Each updateGesture then derives a
 * translation from how far the midpoint of the two points has moved and a scale from the ratio of
 * their distances, and rebuilds the matrix and its inverse. The scale reached by one gesture is
 * the base of the next, because startGesture copies gestureScale into scale. resetState returns to
 * the pivot at unit scale, while applyScale fills canvasMatrix and scaleMatrix separately.
 */
package com.prinetec.androidanimator.model;

import android.graphics.Matrix;
import android.graphics.PointF;

import com.prinetec.androidanimator.util.PointMath;

public class GestureTransform {

    private final float minScale;
    private float maxScale;

    /**
     * Base scale for the current gesture; updateGesture multiplies the finger-distance ratio by
     * it.
     */
    public float scale = 1.0f;
    private float gestureScale;

    private final PointF startFirst;
    private final PointF startSecond;
    private final PointF currentFirst;
    private final PointF currentSecond;
    private final PointF savedOffset;
    private final PointF offset;
    private final Matrix matrix;
    private final Matrix inverseMatrix;
    public final Matrix canvasMatrix;
    public final Matrix scaleMatrix;
    private final float density;

    /**
     * resetState moves the offset and matrix to this point, and applyScale uses it as the canvas
     * translation.
     */
    public final PointF pivot;
    /**
     * 是否超出缩放范围
     */
    private boolean exceededLimit;

    public GestureTransform(float minScale, float maxScale, float density) {
        this.maxScale = maxScale;
        this.minScale = minScale;
        this.gestureScale = 1;
        this.startFirst = new PointF();
        this.startSecond = new PointF();
        this.currentFirst = new PointF();
        this.currentSecond = new PointF();
        this.savedOffset = new PointF();
        this.offset = new PointF();
        this.matrix = new Matrix();
        this.inverseMatrix = new Matrix();
        this.canvasMatrix = new Matrix();
        this.scaleMatrix = new Matrix();
        this.exceededLimit = false;
        this.density = density;
        this.pivot = new PointF();
    }

    public PointF getStartCenter() {
        return new PointF(
                (startFirst.x + startSecond.x) / 2f,
                (startFirst.y + startSecond.y) / 2f
        );
    }

    public void setPivot(float x, float y) {
        pivot.set(x, y);
    }

    /**
     * canvasMatrix scales about the origin and then translates to spot, so with canvasScale 2 and
     * spot (10,20) the point (1,1) maps to (12,22). scaleMatrix holds only the scale, with no
     * translation.
     */
    public void applyScale(float canvasScale, float scaleFactor, PointF spot) {
        setPivot(spot);
        canvasMatrix.reset();
        canvasMatrix.postScale(canvasScale, canvasScale);
        canvasMatrix.postTranslate(pivot.x, pivot.y);

        scaleMatrix.reset();
        scaleMatrix.postScale(scaleFactor, scaleFactor);
    }

    public void setPivot(PointF spot) {
        setPivot(spot.x, spot.y);
    }

    /**
     * Must run before updateGesture, which measures against these start points. Saving the offset
     * lets a new gesture add to the pan of earlier ones.
     */
    public void startGesture(PointF first, PointF second) {
        startFirst.set(first);
        startSecond.set(second);

        savedOffset.set(offset.x, offset.y);
        scale = gestureScale;
    }

    public void updateGesture(PointF first, PointF second, boolean limited) {

        currentFirst.set(first);
        currentSecond.set(second);

        PointF startCenter = getStartCenter();
        PointF currentCenter = getCurrentCenter();

        // The saved offset plus the midpoint's movement: saved (5,0), start midpoint (100,100) and
        // current midpoint (130,90) give (35,-10).
        offset.set(savedOffset.x + currentCenter.x - startCenter.x,
                savedOffset.y + currentCenter.y - startCenter.y);

        double originDist = PointMath.distance(startFirst, startSecond);
        double curDist = PointMath.distance(currentFirst, currentSecond);

        // With the fingers 100 apart at the start, 150 apart now, and base scale 2, gestureScale
        // is 1.5 * 2 = 3. If the start points coincide, originDist is zero and the ratio is not
        // finite.
        double dScale = curDist / originDist;
        gestureScale = (float) (dScale * scale);

        if (gestureScale != 1)
            System.out.println(gestureScale);

        // The density-scaled translation goes in first. The whole matrix is then scaled by
        // gestureScale times density about the raw current midpoint. inverseMatrix maps screen
        // points back through it.
        matrix.reset();
        matrix.preTranslate(offset.x * density, offset.y * density);
        matrix.postScale(gestureScale * density, gestureScale * density, currentCenter.x, currentCenter.y);
        matrix.invert(inverseMatrix);

        // Only set here and only cleared by resetState, so it stays true for the rest of the
        // gesture. gestureScale itself is not clamped.
        if (limited && (gestureScale < minScale || gestureScale > maxScale))
            exceededLimit = true;
    }

    public PointF getCurrentCenter() {
        return new PointF(
                (currentFirst.x + currentSecond.x) / 2f,
                (currentFirst.y + currentSecond.y) / 2f
        );
    }

    public void reset() {
        resetState();
    }

    /**
     * Both scale and gestureScale return to 1, so the next gesture starts from unit scale at the
     * pivot.
     */
    public void resetState() {
        float x = pivot.x;
        float y = pivot.y;
        scale = 1.0f;
        gestureScale = 1.0f;
        savedOffset.set(x, y);
        offset.set(x, y);

        matrix.reset();
        matrix.setTranslate(x, y);
        matrix.preScale(1, 1);
        matrix.invert(inverseMatrix);
        exceededLimit = false;
    }

    public float getGestureScale() {
        return gestureScale;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public boolean isExceededLimit() {
        return exceededLimit;
    }

    public Matrix getInverseMatrix() {
        return inverseMatrix;
    }

}
