/*
 * Robolectric tests of the app's other screens: a web-page home driven through JsBridge, a button
 * menu, a standalone export screen, a drawing test screen and a drag-and-scale view. savedWork
 * prepares works through the real editor. Screens are started through ScreensTest.start, and local
 * record tables are read back as JSON files under files/bmob by table(). Background work is
 * awaited with waitFor, which polls with a bound. Touches are built by touch() as multi-pointer
 * MotionEvents, and frame() also advances the looper clock between them. Teardown goes through
 * EditorTest.closeAll, like the other test classes.
 */
package com.prinetec.androidanimator;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.model.entity.JsBridge;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.ui.activity.DragScaleActivity;
import com.prinetec.androidanimator.ui.activity.DrawActivity;
import com.prinetec.androidanimator.ui.activity.OutputActivity;
import com.prinetec.androidanimator.ui.activity.PreActivity;
import com.prinetec.androidanimator.ui.activity.PreviewActivity;
import com.prinetec.androidanimator.ui.dialog.CreateWorkDialog;
import com.prinetec.androidanimator.ui.view.CommonDrawView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class, qualifiers = "zh-rCN")
public class OtherVersionsTest {

    @After
    public void closeStarted() {
        EditorTest.closeAll();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the condition before each sleep, up to 200 times at 50 ms, about 10 s. On timeout it
     * returns quietly and leaves the failure to the caller's assertion.
     */
    static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** A work saved in the editor: two frames, a stroke on the first. */
    static ProjectInfo savedWork(String name) throws Exception {
        ProjectInfo project = EditorTest.work(name);
        ActivityController<MainActivity> editor = EditorTest.open(project);
        EditorTest.stroke(editor.get().findViewById(R.id.canvasView));
        ((android.widget.Gallery) editor.get().findViewById(R.id.gallery)).getAdapter().getView(1, null, null).performClick();
        EditorTest.click(editor.get(), R.id.btn_more, R.id.btn_save);
        EditorTest.waitForStorage();
        EditorTest.close(editor);
        return project;
    }

    static String table(String name) throws Exception {
        // The tables sit beside the private dir, under files/bmob. A missing file reads as "", so
        // contains() checks simply stay false until the file is written.
        File file = new File(BitmapStorage.getInstance().getPrivateDir(), "../files/bmob/" + name + ".json");
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    @Test
    public void olderHomeServesItsPageThroughTheBridge() throws Exception {
        ProjectInfo saved = savedWork("旧的首页");
        PreviewActivity home = ScreensTest.start(PreviewActivity.class, null);
        android.webkit.WebView page = home.findViewById(R.id.webView1);
        // The page is served from the app's assets under index/local2.html.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("index/local2.html"));
        // a link away from the app's pages is not followed
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/");
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("index/local2.html"));
        assertTrue(home.getAssets().list("index")[0].equals("local2.html"));
        // The login record is written in the background, so this waits until loginTimes reaches 1.
        waitFor(() -> table("UserBase").contains("\"loginTimes\":1"));
        assertTrue(table("UserBase").contains("\"androidVersion\""));
        // A bridge made directly on the activity, so its methods can be called the way the page's
        // script calls them.
        JsBridge ani = new JsBridge(home);

        // Worked example: the ! is dropped from the name, the string "2" becomes bmpType 2, and
        // screen true selects landscape.
        ani.loadConfigFromJson("{\"name\":\"小猫!跳舞\",\"type\":\"2\",\"screen\":true}");
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals("小猫跳舞", AppConfig.currentProject.getName());
        assertEquals(2, AppConfig.currentProject.bmpType);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AppConfig.currentProject.screenOrientation);

        // getCaches returns a JSON array holding the saved work's id.
        assertTrue(ani.getCaches().contains("\"id\":\"" + saved.covId + "\""));
        ani.openCache(saved.covId);
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(saved.covId, AppConfig.currentProject.covId);
        assertEquals("旧的首页", AppConfig.currentProject.getName());

        // shareFile starts a chooser and openVideo starts a view intent. Both actions go into a
        // set, so the asserts do not depend on which intent is queued first.
        ani.shareFile("/sdcard/a.gif");
        ani.openVideo(BitmapStorage.getInstance().getPrivateDir() + "debug.log");
        ani.showToast("你好");
        idle();
        java.util.Set<String> actions = new java.util.HashSet<>();
        actions.add(shadowOf(home).getNextStartedActivity().getAction());
        actions.add(shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_VIEW)), actions);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        ani.clearCache();
        idle();
        assertEquals("已清除缓存", ShadowToast.getTextOfLatestToast());
        // The delete runs in the background; once the count reaches zero the bridge lists an empty
        // array.
        ani.deleteCache(saved.covId);
        waitFor(() -> WorkDatabase.getInstance().getWorkCount() == 0);
        assertEquals("[]", ani.getCaches());

        // the back key asks twice
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only shows this toast; the second, checked next, finishes.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());

        // a second start counts a second login and keeps the most works ever counted
        File users = new File(BitmapStorage.getInstance().getPrivateDir(), "../files/bmob/UserBase.json");
        // The stored count is raised to 5 while no works exist. After the next start it still
        // reads 5, the larger of 5 and the current 0.
        Files.write(users.toPath(), table("UserBase").replaceAll("\"maxWorkNum\":\\d+", "\"maxWorkNum\":5").getBytes("UTF-8"));
        ScreensTest.start(PreviewActivity.class, null);
        waitFor(() -> table("UserBase").contains("\"loginTimes\":2"));
        assertTrue(table("UserBase").contains("\"loginTimes\":2"));
        assertTrue(table("UserBase").contains("\"maxWorkNum\":5"));
    }

    @Test
    public void olderMenuOpensWorksInEachOrientation() throws Exception {
        PreActivity menu = ScreensTest.start(PreActivity.class, null);
        // Each of button1 and button2 makes a new work and starts the editor: button1 in
        // landscape, button2 in portrait with a fresh covId.
        menu.findViewById(R.id.button1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, AppConfig.currentProject.screenOrientation);
        String first = AppConfig.currentProject.covId;
        menu.findViewById(R.id.button2).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, AppConfig.currentProject.screenOrientation);
        assertFalse(first.equals(AppConfig.currentProject.covId));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, EditorTest.open(AppConfig.currentProject).get().getRequestedOrientation());

        menu.findViewById(R.id.button3).performClick();
        menu.findViewById(R.id.button4).performClick();
        // button4 shows the same new-work dialog the home screen uses; button5 finishes the menu.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateWorkDialog);
        menu.findViewById(R.id.button5).performClick();
        assertTrue(menu.isFinishing());
    }

    static OutputActivity output(ProjectInfo work) {
        // The export screen finds its work through the covId passed in the "id" extra.
        return ScreensTest.start(OutputActivity.class, new Intent().putExtra("id", work.covId));
    }

    static File export(OutputActivity screen) throws Exception {
        File dir = new File(BitmapStorage.getInstance().getPrivateDir());
        // One more media file after the export proves exactly one file was written.
        int before = BitmapStorage.getInstance().count();
        screen.findViewById(R.id.button).performClick();
        waitFor(() -> screen.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals(before + 1, BitmapStorage.getInstance().count());
        File newest = null;
        for (File f : ((com.prinetec.androidanimator.manager.BitmapManager) BitmapStorage.getInstance()).getMediaFiles()) {
            // Picks the most recent file by lastModified; with >= a tie goes to the file met
            // later.
            newest = newest == null || f.lastModified() >= newest.lastModified() ? f : newest;
        }
        return newest;
    }

    @Test
    public void newerExportScreenWritesTheWorkUnderItsName() throws Exception {
        ProjectInfo work = savedWork("导出");
        OutputActivity screen = output(work);
        // The name field starts as the work's name and the speed starts at 16 fps.
        assertEquals("导出", ((EditText) screen.findViewById(R.id.editText3)).getText().toString());
        assertEquals("16 fps", ((TextView) screen.findViewById(R.id.txtFps)).getText().toString());
        ((SeekBar) screen.findViewById(R.id.seekBar)).setProgress(0);
        // Progress 0 shows 1 fps, so the shown rate is the seek-bar progress plus one.
        assertEquals("1 fps", ((TextView) screen.findViewById(R.id.txtFps)).getText().toString());
        ((EditText) screen.findViewById(R.id.editText3)).setText("我的:动画?");
        File gif = export(screen);
        // Worked example: the colon and question mark are removed from "我的:动画?", giving 我的动画, and
        // the type adds .gif.
        assertEquals("我的动画.gif", gif.getName());
        byte[] bytes = Files.readAllBytes(gif.toPath());
        assertEquals("GIF89a", new String(bytes, 0, 6, "US-ASCII"));

        // a blank name takes the default; ticked, the frames are rendered first
        screen = output(work);
        ((EditText) screen.findViewById(R.id.editText3)).setText("  ");
        ((RadioButton) screen.findViewById(R.id.radioButton_mp4)).setChecked(true);
        ((CheckBox) screen.findViewById(R.id.checkBox)).setChecked(true);
        File mp4 = export(screen);
        // A name of only spaces falls back to str_name_not_define.
        assertEquals(screen.getString(R.string.str_name_not_define) + ".mp4", mp4.getName());
        assertTrue(new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1").contains("avc1"));
        // With the box ticked, each frame is first written to output/<index>.png: 0.png holds the
        // stroke over white and 1.png is the second frame.
        File rendered = new File(BitmapStorage.getInstance().getPrivateDir(), "output/0.png");
        Bitmap first = android.graphics.BitmapFactory.decodeFile(rendered.getAbsolutePath());
        assertTrue(EditorTest.opaquePixels(first, Color.WHITE) > 10);
        assertTrue(new File(BitmapStorage.getInstance().getPrivateDir(), "output/1.png").exists());
    }

    static void touch(View view, int action, float... xy) {
        long t = SystemClock.uptimeMillis();
        // xy holds one (x, y) pair per pointer, so 4 floats make 2 pointers with ids 0 and 1; an
        // odd last value is ignored.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < props.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Every pointer shares one down and event time; the event goes through dispatchTouchEvent
        // so the view's normal touch routing runs.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, props.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void newerDrawingTestShowsTheFingersPathCentred() {
        DrawActivity screen = ScreensTest.start(DrawActivity.class, null);
        View touchView = screen.findViewById(R.id.touchView);
        CommonDrawView drawView = screen.findViewById(R.id.drawView);
        touch(touchView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(touchView, MotionEvent.ACTION_MOVE, 100, 60);
        touch(touchView, MotionEvent.ACTION_UP, 200, 60);
        // The drawing's bitmap is private, so it is read by reflection.
        Bitmap drawn = ReflectionHelpers.getField(drawView, "bitmap");
        // (150,60) lies on the move from (100,60) to (200,60), so touch and bitmap coordinates
        // match.
        assertEquals(Color.RED, drawn.getPixel(150, 60));
        // The bitmap is centred across the view, so the horizontal offset is half the spare width.
        assertEquals((drawView.getWidth() - drawn.getWidth()) / 2, drawView.getOffsetX());
        Bitmap shown = Bitmap.createBitmap(drawView.getWidth(), drawView.getHeight(), Bitmap.Config.ARGB_8888);
        drawView.draw(new android.graphics.Canvas(shown));
        // Drawn on screen, the same point appears shifted by the view's offsets.
        assertEquals(Color.RED, shown.getPixel(drawView.getOffsetX() + 150, drawView.getOffsetY() + 60));
    }

    @Test
    @Config(qualifiers = "+w720dp-h1280dp")
    public void dragScaleViewMovesAndResizes() {
        DragScaleActivity screen = ScreensTest.start(DragScaleActivity.class, null);
        View view = screen.findViewById(R.id.hair_dv);
        // touches come through the window, as a finger's do
        View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates of the view's top-left corner; every touch below is given relative to
        // them.
        int x = at[0], y = at[1];
        int left = view.getLeft();
        int width = view.getWidth();
        // A drag from inside the view by (+50,+30) moves it 50 px right without resizing it.
        frame(window, MotionEvent.ACTION_DOWN, x + 150, y + 150);
        frame(window, MotionEvent.ACTION_MOVE, x + 200, y + 180);
        frame(window, MotionEvent.ACTION_UP, x + 200, y + 180);
        assertEquals(left + 50, view.getLeft());
        assertEquals(width, view.getWidth());

        // the right edge widens it
        x += 50;
        y += 30;
        // A drag that starts 20 px inside the right edge and moves 40 px right widens the view by
        // 40.
        frame(window, MotionEvent.ACTION_DOWN, x + width - 20, y + 150);
        frame(window, MotionEvent.ACTION_MOVE, x + width + 20, y + 150);
        frame(window, MotionEvent.ACTION_UP, x + width + 20, y + 150);
        assertEquals(left + 50, view.getLeft());
        assertEquals(width + 40, view.getWidth());
        width += 40;

        frame(window, MotionEvent.ACTION_DOWN, x + 100, y + 150);
        // A second finger lands: the pointer index 1 is packed into the action with
        // ACTION_POINTER_INDEX_SHIFT.
        frame(window, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 100, y + 150, x + 200, y + 150);
        // The fingers spread from 100 px apart to 200 px apart, which must widen the view.
        frame(window, MotionEvent.ACTION_MOVE, x + 50, y + 150, x + 250, y + 150);
        frame(window, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x + 50, y + 150, x + 250, y + 150);
        assertTrue(view.getWidth() > width);
    }

    /** A touch through the window, then the frame that follows it. */
    private static void frame(View window, int action, float... xy) {
        touch(window, action, xy);
        // The main looper's clock stands still, so this advances it 20 ms and runs whatever fell
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }
}
