/*
 * Callback given a Canvas and StrokeTracker for normal drawing and preview drawing.
 */
package oyz.com.base.drawing;

import android.graphics.Canvas;

import oyz.com.base.core.StrokeTracker;

public interface DrawListener {
    void onDrawing(Canvas canvas, StrokeTracker strokeTracker);
    void onPreviewDrawing(Canvas canvas, StrokeTracker strokeTracker);
}
