/*
 * A Robolectric test that walks the app's chain of screens, starting from the launcher activity,
 * and renders each shown window to a PNG. After each screen it polls the main looper for up to
 * about five seconds for the next started activity. It then builds and sets up that activity from
 * the captured intent. It stops after five screens, or when nothing new is started.
 */
package com.prinetec.androidanimator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prinetec.androidanimator.ui.activity.WelcomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the program as its host would: starts the launcher, lets the splash hand on, starts each
 * activity asked for and writes a PNG of every screen shown to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class, qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class AppHost {
    /**
     * The main looper is idled first so pending layout and posts run. The root must already be
     * laid out with nonzero sides, because createBitmap rejects zero sizes.
     */
    static void writeScreen(View root, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(WelcomActivity.class).setup().get();
        for (int i = 0; activity != null && i < 5; i++) {
            // Names start with the step index, for example 0-WelcomActivity, so the files sort in
            // the order they were visited.
            writeScreen(activity.getWindow().getDecorView(), i + "-" + activity.getClass().getSimpleName());
            Intent next = null;
            // This allows up to 50 waits of 100 ms each, which gives timed splash hand-offs real
            // time to fire while posts are idled.
            for (int wait = 0; next == null && wait < 50; wait++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            // The intent's component class is built with that same intent, so its extras reach the
            // next screen.
            activity = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }
}
