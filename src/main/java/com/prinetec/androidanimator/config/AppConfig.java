/*
 * Holds process-wide static settings: the current project, FPS bounds, fixed database and table
 * names, and the screen and bitmap sizes derived from a properties file. init loads
 * config.properties once, reads the width unit dimension and creates the bitmap manager singleton.
 * setScreenSize needs that loaded file to fit the project's configured bitmap size into the
 * screen.
 */
package com.prinetec.androidanimator.config;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.manager.BitmapManager;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.PropertyConfig;

import java.io.IOException;
import java.util.Map;

public final class AppConfig {
    public static ProjectInfo currentProject = null;

    public static int maxNameLength = 6;
    public static int maxFps = 24;
    public static int minFps = 1;
    public static int fpsStep = 1;
    public static String databaseName = "dhds.db";
    public static String tableBackupBitmap = "tb_bk_bmp";
    public static String tablePathBitmap = "tb_path_bmp";
    public static String tableCacheBitmap = "tb_cache_bmp";
    public static String tableWork = "tb_work";
    public static Map<Integer, String> cacheIndex = new ArrayMap<>();
    public static float widthUnit;

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    private static int screenWidth;
    private static int screenHeight;
    private static int rateWidth;
    private static int rateHeight;


    /**
     * Needs currentProject to be set. Without a loaded config, or with a non-positive
     * currentProject.bmpType, the raw size is kept and the rate sizes are left unchanged.
     */
    public static void setScreenSize(int width, int height) {
        screenWidth=width;
        screenHeight=height;
        int index = currentProject.bmpType;
        if (index > 0 && isConfigLoaded()) {
            // Looks up a key such as BMP_SIZE_2 holding "w:h"; any other number of parts keeps the
            // raw screen size.
            String[] bms = propertiesFile.getStringArray("BMP_SIZE_" + index, ":");
            if (bms.length == 2) {
                int x = Integer.parseInt(bms[0]);
                int y = Integer.parseInt(bms[1]);
                // a portrait screen takes the smaller configured side as width
                if (x > y && width < height) {
                    int temp = x;
                    x = y;
                    y = temp;
                }
                int rate = propertiesFile.getIntOrDefault("BMP_RATE_" + index, 100);
                // Integer scale that fits the configured size inside the screen: screen 1080x1920
                // with size 480x640 gives min(2.25, 3.0) = 2.25, truncated to 2, so the screen
                // size becomes 960x1280. A configured side larger than the screen gives 0.
                int factor = (int) Math.min(((float) width) / ((float) x), ((float) height) / ((float) y));
                // Rate sizes multiply the same sides by BMP_RATE (default 100), e.g. rate 2 with
                // 480x640 gives 960x1280.
                rateWidth = rate * x;
                rateHeight = rate * y;
                screenWidth = factor * x;
                screenHeight = factor * y;
            }
        }
    }

    public static int getRateHeight() {
        return rateHeight;
    }

    public static int getRateWidth() {
        return rateWidth;
    }


    private static PropertyConfig propertiesFile;

    public static boolean isConfigLoaded() {
        return propertiesFile != null;
    }

    public static void init(final Context cxt) throws IOException {
        // The file loads only on the first call; later calls refresh only widthUnit and build a
        // new bitmap manager.
        if (propertiesFile == null) {
            propertiesFile = new PropertyConfig(cxt, "config.properties");
        }
        widthUnit=cxt.getResources().getDimension(R.dimen.width_unit);
        BitmapManager.createInstance(cxt);
    }

}
