/*
 * Reads the default display's size in pixels.
 */
package com.prinetec.androidanimator.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    /**
     * Width and height of the display in pixels.
     */
    public static int[] getScreenSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the display size adjusted for system decorations, so the height can
        // be less than the physical screen.
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
