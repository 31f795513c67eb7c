/*
 * Robolectric tests that drive the drawing editor end to end. A work is built as a ProjectInfo and
 * published through AppConfig.currentProject, the editor activity is started, and its canvas gets
 * a surface through the SurfaceHost shadow. Strokes are fed in as touch sequences and ink is
 * proven by counting pixels; saving goes through the more/save dialog, and the stored record is
 * read back from WorkDatabase. Every started controller goes into the shared started list, so
 * closeAll, which the other test classes also run after each test, can tear down activities,
 * surfaces and render threads in one place.
 */
package com.prinetec.androidanimator;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.ui.view.CanvasView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class)
public class EditorTest {

    /**
     * Builds the smallest work the editor accepts. Orientation 1 equals
     * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so open() gives it a 720x1080 surface; bmpType is
     * fixed at 1.
     */
    static ProjectInfo work(String name) {
        ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
        builder.name = name;
        builder.screenOrientation = 1;
        builder.bmpType = 1;
        return builder.build();
    }

    /**
     * Shared with HomeTest and OtherVersionsTest. Each helper that starts an activity adds its
     * controller here and close removes it, so closeAll only ends what is still running.
     */
    static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts the editor on the work and gives its canvas a surface size, as the host does. */
    static ActivityController<MainActivity> open(ProjectInfo project) {
        // Set before setup() so the activity is created on this work rather than on whatever an
        // earlier test left in the static field.
        AppConfig.currentProject = project;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        MainActivity activity = controller.get();
        CanvasView canvas = activity.findViewById(R.id.canvasView);
        // the host gives a landscape work a landscape surface
        if (project.screenOrientation == 0) {
            SurfaceHost.of(canvas).create(1080, 720);
        } else {
            SurfaceHost.of(canvas).create(720, 1080);
        }
        // the saved settings arrive from a background read; the looper's clock stands still, so the
        // wait is bounded by the wall clock
        long end = System.currentTimeMillis() + 20000;
        // Polls until the canvas has a draw object and getState() reports 1. Each pass idles the
        // main looper so results posted by the background read are delivered, and yields so that
        // read can progress. On timeout the loop just ends and the test's own assertions fail.
        while ((canvas.getDraw() == null || canvas.getState() != 1) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Drains anything posted during the last pass of the loop.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Tears down the surface first, then runs the activity down through pause, stop and destroy.
     * It then drops the controller from started so closeAll does not close it a second time.
     */
    static void close(ActivityController<MainActivity> controller) {
        SurfaceHost.of(controller.get().findViewById(R.id.canvasView)).destroy();
        controller.pause().stop().destroy();
        started.remove(controller);
    }

    /** Ends what a test left running: the event bus and the render threads outlive a test. */
    @After
    public void closeStarted() {
        closeAll();
    }

    static void closeAll() {
        // FileProvider keeps the first test's folders for good; each test has its own
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                android.support.v4.content.FileProvider.class, "sCache")).clear();
        // Iterates over a copy because close() removes entries from started; removing while
        // iterating the list itself would throw ConcurrentModificationException.
        for (ActivityController<?> controller : new ArrayList<>(started)) {
            // Editors also own a canvas surface, so they go through close(); other activities only
            // need their lifecycle ended.
            if (controller.get() instanceof MainActivity) {
                close((ActivityController<MainActivity>) controller);
            } else {
                controller.pause().stop().destroy();
                started.remove(controller);
            }
        }
    }

    /**
     * One continuous stroke: DOWN at (100,100), ten MOVEs of (+20,+15) each, so i=10 reaches
     * (300,250), then UP at (300,250). Event times step by 1 ms from a shared down time.
     */
    static void stroke(CanvasView canvas) {
        long t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            canvas.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 100 + 20 * i, 100 + 15 * i, 0));
        }
        canvas.onTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 300, 250, 0));
    }

    /**
     * Samples every second pixel on both axes, so a 720x1080 bitmap costs 360*540 = 194400 reads.
     * A pixel counts when its alpha (top byte) is non-zero and it differs from background. With
     * background 0 any visible pixel counts; with 0xffffffff opaque white is skipped.
     */
    static int opaquePixels(Bitmap bitmap, int background) {
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                if ((p >>> 24) != 0 && p != background) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Precondition: buttonId must open a dialog, because the click goes to the latest dialog
     * ShadowDialog recorded. The final idle runs whatever the dialog button posted.
     */
    static void click(MainActivity activity, int buttonId, int dialogButtonId) {
        activity.findViewById(buttonId).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(dialogButtonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Background storage gives no completion signal here, so this sleeps a fixed 1.5 s and then
     * idles to deliver any callbacks that were posted.
     */
    static void waitForStorage() throws InterruptedException {
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void opensDrawsSavesAndReopensAWork() throws Exception {
        ProjectInfo project = work("小猫跳舞");
        ActivityController<MainActivity> controller = open(project);
        MainActivity activity = controller.get();
        CanvasView canvas = activity.findViewById(R.id.canvasView);
        Gallery gallery = activity.findViewById(R.id.gallery);

        assertEquals("小猫跳舞", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        // A new work starts at 16 fps, the value later found in the saved config.
        assertEquals("16 fps", ((TextView) activity.findViewById(R.id.txt_frame_speed)).getText().toString());
        // one frame and the add tile
        assertEquals(2, gallery.getAdapter().getCount());

        // The fresh canvas bitmap is fully transparent, so any count above zero after the stroke
        // comes from the stroke.
        assertEquals(0, opaquePixels(canvas.getCurBitmap(), 0));
        stroke(canvas);
        assertTrue(opaquePixels(canvas.getCurBitmap(), 0) > 10);

        click(activity, R.id.btn_more, R.id.btn_save);
        // str_msg4 is the toast shown when the save is accepted; the write itself finishes later,
        // hence waitForStorage.
        assertEquals(activity.getString(R.string.str_msg4), ShadowToast.getTextOfLatestToast());
        waitForStorage();
        // The record is keyed by covId, which the work carries from build() and keeps across save
        // and reopen.
        JSONObject saved = WorkDatabase.getInstance().getWorkInfo(project.covId);
        assertEquals("小猫跳舞", saved.getString("_name"));
        assertTrue(saved.getString("_config").contains("\"fps\":16"));
        close(controller);

        // Reopens the same ProjectInfo, so the editor loads the saved frames instead of starting
        // blank.
        activity = open(project).get();
        gallery = activity.findViewById(R.id.gallery);
        assertEquals(2, gallery.getAdapter().getCount());
        ImageView frame = (ImageView) gallery.getAdapter().getView(0, null, gallery);
        Bitmap shown = ((BitmapDrawable) frame.getDrawable()).getBitmap();
        // The gallery thumbnail has a white background, so white is excluded and only the saved
        // stroke is counted.
        assertTrue(opaquePixels(shown, 0xffffffff) > 10);
    }

    @Test
    public void opensASecondWorkAndOneWithABlankName() {
        // The first editor is left open on purpose; the @After closeAll ends both.
        MainActivity first = open(work("第二个")).get();
        assertEquals("第二个", ((TextView) first.findViewById(R.id.txt_title)).getText().toString());
        // An empty name is accepted: the title is blank, and the editor still builds one frame,
        // the add tile and a canvas bitmap.
        MainActivity blank = open(work("")).get();
        assertEquals("", ((TextView) blank.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, ((Gallery) blank.findViewById(R.id.gallery)).getAdapter().getCount());
        assertNotNull(((CanvasView) blank.findViewById(R.id.canvasView)).getCurBitmap());
    }
}
