/*
 * Euclidean distance between two points: (0,0) and (3,4) are 5.0 apart.
 */
package com.prinetec.androidanimator.util;

import android.graphics.PointF;

public class PointMath {
    public static double distance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
