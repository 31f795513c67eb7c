/*
 * Records one touch stroke: each event is mapped through a Matrix, added to a Path and kept as the
 * last, previous, down and up points used by the gesture checks. copyPoint reuses existing PointF
 * objects where it can, and reset clears the path and every point so a new stroke can begin.
 */
package oyz.com.base.core;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.io.Serializable;

public final class StrokeTracker implements Serializable {
    public Path path;
    public PointF last;
    public PointF previous;
    public PointF down;
    public PointF up;
    private volatile boolean paused;

    public StrokeTracker() {
        path = new Path();
    }

    /**
     * The caller must assign the result back, since a null source yields null and a null target is
     * replaced by a new PointF.
     */
    private PointF copyPoint(PointF target, PointF source) {
        if (source == null) {
            target = null;
        } else {
            if (target == null) {
                target = new PointF();
            }
            target.x = source.x;
            target.y = source.y;
        }

        return target;
    }

    private PointF mapEvent(MotionEvent event, Matrix matrix) {
        float[] m = new float[]{event.getX(), event.getY()};
        // The source is a separate array from the destination m, so the mapping reads the unmapped
        // coordinates.
        matrix.mapPoints(m, new float[]{event.getX(), event.getY()});
        return new PointF(m[0], m[1]);
    }

    public void reset() {
        // Spins on the volatile paused flag, blocking the caller until another thread calls
        // setPaused(false).
        while (isPaused()) {

        }
        path.reset();
        last = null;
        previous = null;
        down = null;
        up = null;
    }

    /**
     * 添加触摸点
     */
    public void onTouch(MotionEvent event, Matrix matrix) {
        PointF point = mapEvent(event, matrix);

        // previous takes the old last before last is overwritten, so the two hold consecutive
        // points.
        this.previous = copyPoint(this.previous, last);
        this.last = copyPoint(this.last, point);

        // Other actions, such as cancel, still update last and previous but leave the path
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.down = copyPoint(this.down, point);
            path.moveTo(point.x, point.y);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            this.up = copyPoint(this.up, point);
            path.lineTo(point.x, point.y);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            path.lineTo(point.x, point.y);
        }
    }

    @SuppressWarnings("unused")
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean hasTwoPoints() {
        return this.last != null && this.previous != null;
    }

    public boolean hasMovedFromDown() {
        // down must be set, since the comparison reads it directly; it stays null until an
        // ACTION_DOWN arrives.
        return hasTwoPoints() &&
                (this.last.x != this.down.x || this.last.y != this.down.y);
    }

    public boolean hasDown() {
        return this.down != null;
    }

    public boolean hasUp() {
        return this.up != null;
    }

    @SuppressWarnings("unused")
    public boolean isPaused() {
        return paused;
    }
}
