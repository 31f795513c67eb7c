/*
 * Robolectric tests that drive the editor activity through its real views and dialogs. They cover
 * brushes, colours, layers, frames, undo and redo, playback, a failed export, saving and
 * reopening, and returning from the background. Each test opens a work through EditorTest helpers,
 * simulates touches and clicks, and then checks layer pixels, gallery counts, frame titles and the
 * info label. Work done on the render thread is awaited by polling the canvas state or the surface
 * pixels while the main looper is idled. The After hook runs EditorTest.closeAll after every test.
 */
package com.prinetec.androidanimator;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.model.entity.draw.DrawBucket;
import com.prinetec.androidanimator.model.entity.draw.DrawColor;
import com.prinetec.androidanimator.model.entity.draw.DrawErase;
import com.prinetec.androidanimator.model.entity.draw.DrawFuzzy;
import com.prinetec.androidanimator.model.entity.draw.DrawLeaf;
import com.prinetec.androidanimator.model.entity.draw.DrawLine;
import com.prinetec.androidanimator.model.entity.draw.DrawPen;
import com.prinetec.androidanimator.ui.activity.HelpActivity;
import com.prinetec.androidanimator.ui.dialog.ProgressBarDialog;
import com.prinetec.androidanimator.ui.view.CanvasView;
import com.prinetec.androidanimator.ui.view.ColorButton;
import com.prinetec.androidanimator.ui.view.HColorPickerView;
import com.prinetec.androidanimator.ui.view.HorizontalListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oyz.com.base.core.DrawShape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class, qualifiers = "zh-rCN")
public class EditorJobsTest {
    /**
     * These fields are replaced on each open, so a test that reopens a work acts on the newest
     * editor and canvas.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity editor;
    private CanvasView canvas;

    @After
    public void closeStarted() {
        EditorTest.closeAll();
    }

    /**
     * The canvas is looked up again each time, because a reopened editor has its own view.
     */
    private void open(ProjectInfo project) {
        controller = EditorTest.open(project);
        editor = controller.get();
        canvas = editor.findViewById(R.id.canvasView);
    }

    private void open() {
        open(EditorTest.work("作品"));
    }

    /**
     * This runs each task already queued on the main looper; it does not wait for background
     * threads.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the render thread to take the canvas back to drawing. */
    private void settle() throws InterruptedException {
        // Polls every 20 ms, for at most 500 tries (about ten seconds), until the state is 1. It
        // does not fail on a timeout and leaves that to the assertions that follow. The last idle
        // runs the posts made by the final change.
        for (int i = 0; i < 500 && canvas.getState() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    /**
     * Takes x,y pairs: the first pair is DOWN, the last is UP, and any pairs in between are MOVE,
     * each a little later in time. With two pairs, for example drag(200, 200, 200, 200), the loop
     * never runs, so the result is a tap.
     */
    private void drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        canvas.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length - 2; i += 2) {
            canvas.onTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        canvas.onTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP,
                xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /**
     * Returns the dialog Robolectric last saw shown, which is the board this click opened.
     */
    private Dialog more() {
        editor.findViewById(R.id.btn_more).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Each press opens the board again before clicking one of its views.
     */
    private void tool(int id) {
        more().findViewById(id).performClick();
        idle();
    }

    private Bitmap layer() {
        return canvas.getCurBitmap();
    }

    /** The current layer's pixel under the screen point. */
    private int pixel(int x, int y) {
        // Screen points pass through the canvas mapping into layer coordinates, so the checks can
        // use touch coordinates.
        android.graphics.PointF p = canvas.mapPoint(new android.graphics.PointF(x, y));
        return layer().getPixel((int) p.x, (int) p.y);
    }

    private String info() {
        return ((TextView) editor.findViewById(R.id.txt_info)).getText().toString();
    }

    /**
     * The adapter counts one extra item, the add tile, which is subtracted here.
     */
    private int frames() {
        return ((Gallery) editor.findViewById(R.id.gallery)).getAdapter().getCount() - 1;
    }

    private Dialog frameBoard(int position) {
        Gallery gallery = editor.findViewById(R.id.gallery);
        // Calls the long-click listener directly, as a long press on that position would.
        gallery.getOnItemLongClickListener().onItemLongClick(gallery, null, position, position);
        return ShadowDialog.getLatestDialog();
    }

    private void select(int position) throws InterruptedException {
        Gallery gallery = editor.findViewById(R.id.gallery);
        // Calls the selection listener directly, then waits for the render thread to return to
        // drawing.
        gallery.getOnItemSelectedListener().onItemSelected(gallery, null, position, position);
        settle();
    }

    @Test
    public void brushesDrawAndStayCheckedAsInARadioGroup() throws Exception {
        open();
        // kinds[i] is the brush class expected after pressing ids[i]. The pen comes last, so the
        // drawing that follows uses the pen.
        Class<?>[] kinds = {DrawFuzzy.class, DrawLeaf.class, DrawLine.class, DrawBucket.class, DrawErase.class, DrawPen.class};
        int[] ids = {R.id.rbtn_fuzzy, R.id.rbtn_leaf, R.id.cbox_line, R.id.cbox_bucket, R.id.rbtn_erase, R.id.rbtn_pen};
        // This starts as the pen, the box a new editor has checked.
        int previous = R.id.rbtn_pen;
        for (int i = 0; i < ids.length; i++) {
            tool(ids[i]);
            assertEquals(kinds[i], canvas.getDraw().getClass());
            Dialog board = more();
            assertTrue(((CheckBox) board.findViewById(ids[i])).isChecked());
            // The box pressed before must now be unchecked, as in one radio group.
            assertFalse(((CheckBox) board.findViewById(previous)).isChecked());
            board.dismiss();
            previous = ids[i];
        }

        // the bars change the current brush and say so
        SeekBar size = more().findViewById(R.id.seekBar_size);
        size.setProgress(30);
        assertEquals(30f, ((DrawShape) canvas.getDraw()).getSize(), 0f);
        // The label reads the size string followed by the number, for example the size string then
        // 30.
        assertEquals(editor.getString(R.string._size) + 30, info());
        SeekBar alpha = ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_alpha);
        alpha.setProgress(128);
        assertEquals(128, ((DrawShape) canvas.getDraw()).getAlpha());
        assertEquals(editor.getString(R.string._alpha) + 128, info());
        // Full alpha and size 6 are restored so the strokes below leave pixels equal to
        // Color.BLACK.
        alpha.setProgress(255);
        size.setProgress(6);

        // a closed square, filled inside only; the same colour again changes nothing
        drag(100, 100, 300, 100, 300, 300, 100, 300, 100, 98);
        tool(R.id.cbox_bucket);
        drag(200, 200, 200, 200);
        // The inside turns black, while 400,400, outside the square, stays 0.
        assertEquals(Color.BLACK, pixel(200, 200));
        assertEquals(0, pixel(400, 400));
        drag(200, 200, 200, 200);
        assertEquals(0, pixel(400, 400));
        // a fill let go off the picture fills nothing, and the next stroke draws only itself
        drag(200, 350, 600, 350);
        tool(R.id.rbtn_pen);
        drag(100, 380, 300, 380);
        assertEquals(Color.BLACK, pixel(200, 380));
        // 300,350 was under the fill drag that was let go at x 600, and it is still empty after
        // the pen stroke.
        assertEquals(0, pixel(300, 350));

        // a line runs straight from the first point to the last
        tool(R.id.cbox_line);
        // The stroke passes through 150,600, but only the straight segment from 100,400 to 300,400
        // is drawn, so 150,500 stays empty.
        drag(100, 400, 150, 600, 300, 400);
        assertEquals(Color.BLACK, pixel(200, 400));
        assertEquals(0, pixel(150, 500));

        // the eraser clears what it passes over
        tool(R.id.rbtn_erase);
        drag(50, 400, 350, 400);
        assertEquals(0, pixel(200, 400));

        tool(R.id.rbtn_leaf);
        // Coverage from EditorTest.opaquePixels is compared before and after, so each brush only
        // has to add pixels; its exact shape is not checked.
        int before = EditorTest.opaquePixels(layer(), 0);
        drag(100, 450, 200, 500, 300, 450);
        int leaf = EditorTest.opaquePixels(layer(), 0);
        assertTrue(leaf > before);
        tool(R.id.rbtn_fuzzy);
        drag(100, 550, 300, 560);
        assertTrue(EditorTest.opaquePixels(layer(), 0) > leaf);
    }

    @Test
    public void coloursFromTheBarTheHistoryThePickerAndTheEyedropper() throws Exception {
        open();
        ColorButton button = editor.findViewById(R.id.btn_color);
        button.performClick();
        Dialog bar = ShadowDialog.getLatestDialog();
        bar.findViewById(R.id.bc_1).performClick();
        // The first swatch is expected to give the red colour resource.
        int red = editor.getResources().getColor(R.color.red);
        assertEquals(red, button.getColor());
        drag(100, 100, 200, 100);
        assertEquals(red, pixel(150, 100));

        // each named colour is the colour its tag names
        int[] named = {R.id.bc_1, R.id.bc_2, R.id.bc_3, R.id.bc_4, R.id.bc_5, R.id.bc_6, R.id.bc_7};
        // Each swatch's tag is a colour resource name. It is resolved with getIdentifier and
        // compared with the button's colour.
        for (int id : named) {
            button.performClick();
            View swatch = bar.findViewById(id);
            swatch.performClick();
            assertEquals(editor.getResources().getColor(editor.getResources().getIdentifier(
                    (String) swatch.getTag(), "color", editor.getPackageName())), button.getColor());
        }
        // Red is picked again so it is the most recent pick for the history check.
        button.performClick();
        bar.findViewById(R.id.bc_1).performClick();

        // the named colour went into the history's first button
        button.performClick();
        // History buttons carry their colour in an Integer tag.
        assertEquals(red, ((Integer) bar.findViewById(R.id.c_1).getTag()).intValue());
        bar.findViewById(R.id.bc_6).performClick();
        button.performClick();
        // After blue is picked, red sits in the second history button, and clicking it brings red
        // back.
        bar.findViewById(R.id.c_2).performClick();
        assertEquals(red, button.getColor());

        // the eyedropper picks the colour under the finger
        button.performClick();
        // Opening the bar also puts the canvas into the DrawColor brush, which the tap below uses.
        assertTrue(canvas.getDraw() instanceof DrawColor);
        bar.findViewById(R.id.bc_6).performClick();
        int blue = button.getColor();
        button.performClick();
        // A tap on the red stroke drawn at the start picks red, even though blue was chosen, and
        // puts the pen back.
        drag(150, 100, 150, 100);
        assertEquals(red, button.getColor());
        assertTrue(canvas.getDraw() instanceof DrawPen);

        // the picker: cancel keeps the colour, OK takes the new one into the history
        button.performClick();
        bar.findViewById(R.id.btn_color_border).performClick();
        Dialog pickerDialog = ShadowDialog.getLatestDialog();
        idle();
        HColorPickerView picker = (HColorPickerView) ((com.prinetec.androidanimator.ui.dialog.LayoutDialog) pickerDialog).getContentView();
        // The positions are recomputed from the view's measured size, not read from the view.
        float[] geometry = pickerGeometry(picker);
        // A touch just inside the square's corner picks a new colour. Drawing into a throwaway
        // bitmap then runs the view's onDraw before the next touch.
        touch(picker, geometry[0] + 10, geometry[1] + 10);
        picker.draw(new android.graphics.Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        // geometry[4], geometry[3] is the cancel circle, so the button keeps red.
        touch(picker, geometry[4], geometry[3]);
        assertEquals(red, button.getColor());
        button.performClick();
        bar.findViewById(R.id.btn_color_border).performClick();
        touch(picker, geometry[0] + 10, geometry[1] + 10);
        picker.draw(new android.graphics.Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888)));
        // geometry[2], geometry[3] is the OK circle.
        touch(picker, geometry[2], geometry[3]);
        assertEquals(picker.getNewColor(), button.getColor());
        assertNotEquals(red, button.getColor());
        button.performClick();
        assertEquals(picker.getNewColor(), ((Integer) bar.findViewById(R.id.c_1).getTag()).intValue());
        // The new colour must also differ from the blue swatch, so the history entry really comes
        // from the picker.
        assertNotEquals(blue, picker.getNewColor());
    }

    @Test
    public void layersAreChosenHiddenShownAndOnionSkinned() throws Exception {
        open();
        more();
        HorizontalListView layers = ShadowDialog.getLatestDialog().findViewById(R.id.coveageListView);
        // This chooses the second layer; the info label shows the message followed by its 1-based
        // number, 2.
        layers.getChildAt(1).performClick();
        assertEquals(editor.getString(R.string.str_msg22) + 2, info());
        drag(100, 100, 300, 120);
        // The stroke lands on page 1 only.
        assertEquals(0, EditorTest.opaquePixels(canvas.getPageBitmap(0), 0));
        assertTrue(EditorTest.opaquePixels(canvas.getPageBitmap(1), 0) > 10);

        // The third layer's eye toggles page 2 hidden and then visible again.
        View eye = layers.getChildAt(2).findViewById(R.id.img_list_item);
        eye.performClick();
        assertFalse(canvas.isPageVisible(2));
        eye.performClick();
        assertTrue(canvas.isPageVisible(2));

        // the frame before shows faintly through the next while the onion skin is on
        ((Gallery) editor.findViewById(R.id.gallery)).getAdapter().getView(frames(), null, null).performClick();
        idle();
        select(1);
        // Waits for a non-white pixel at 200,110, which is inside frame one's stroke at y 100 to
        // 120. One press must then give pure white, and a second press must give back the same
        // pixel.
        int onion = shown(Color.WHITE, false);
        tool(R.id.cbox_onion);
        assertEquals(Color.WHITE, shown(Color.WHITE, true));
        tool(R.id.cbox_onion);
        assertEquals(onion, shown(Color.WHITE, false));
    }

    /** What the surface shows under the first frame's stroke, once it is (or is not) the colour. */
    private int shown(int colour, boolean equal) throws InterruptedException {
        Bitmap screen = SurfaceHost.of(canvas).screen;
        // Polls up to 40 times at 50 ms until the pixel matches the colour (equal) or differs from
        // it (not equal). Whatever is there at the end is returned, even after a timeout.
        for (int i = 0; i < 40 && (screen.getPixel(200, 110) == colour) != equal; i++) {
            Thread.sleep(50);
            idle();
        }
        return screen.getPixel(200, 110);
    }

    private oyz.com.base.page.PageEditor frameManager() {
        // Reads the activity's private frameManager field by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(editor, "frameManager");
    }

    private String[] titles() {
        return frameManager().getTitles();
    }

    @Test
    public void framesAreAddedInsertedCopiedMovedAndDeleted() throws Exception {
        open();
        Gallery gallery = editor.findViewById(R.id.gallery);
        // With one frame, index 1 is the add tile, so this adds frame two.
        gallery.getAdapter().getView(1, null, gallery).performClick();
        idle();
        assertEquals(2, frames());

        select(0);
        Dialog board = frameBoard(0);
        // On the first position, the board's move-back button is disabled and move-forward is
        // enabled.
        assertFalse(board.findViewById(R.id.btn_prev0).isEnabled());
        assertTrue(board.findViewById(R.id.btn_next0).isEnabled());
        board.findViewById(R.id.btn_add0).performClick();
        idle();
        assertEquals(3, frames());
        // the new frame came in after the first and became the current one
        String first = titles()[0];
        String inserted = titles()[1];
        frameBoard(1).findViewById(R.id.btn_copy0).performClick();
        idle();
        assertEquals(4, frames());
        // The copy of index 1 is inserted right after it, at index 2, titled copy_ followed by the
        // source title.
        assertEquals("copy_" + inserted, titles()[2]);

        select(0);
        // Moving frame 0 forward swaps it with index 1, so the first title moves to 1.
        frameBoard(0).findViewById(R.id.btn_next0).performClick();
        idle();
        assertEquals(first, titles()[1]);
        select(1);
        board = frameBoard(3);
        // On the last of four positions, the forward button is disabled.
        assertFalse(board.findViewById(R.id.btn_next0).isEnabled());
        board.findViewById(R.id.btn_prev0).performClick();
        idle();
        assertEquals(first, titles()[0]);

        // the buttons under the gallery step one frame
        editor.findViewById(R.id.btn_next).performClick();
        settle();
        assertEquals(editor.getString(R.string.str_msg13), info());
        // btn_next steps from frame 0 to frame 1 and shows str_msg13.
        assertEquals(1, frameManager().getCurrentPage());
        // Deleting from the last position's board leaves three frames.
        frameBoard(3).findViewById(R.id.btn_delete0).performClick();
        settle();
        assertEquals(3, frames());
        editor.findViewById(R.id.btn_pre).performClick();
        settle();
        assertEquals(0, frameManager().getCurrentPage());
        // Three deletes from the first position would empty the list; the count stays at 1.
        for (int i = 0; i < 3; i++) {
            frameBoard(0).findViewById(R.id.btn_delete0).performClick();
            settle();
        }
        // the last frame is kept
        assertEquals(1, frames());

        // 300 copies made without idling bring the count to 301. The next copy is refused: the
        // count stays at 301 and the latest toast is str_msg_2.
        for (int i = 0; i < 300; i++) {
            frameBoard(0).findViewById(R.id.btn_copy0).performClick();
        }
        idle();
        assertEquals(301, frames());
        frameBoard(0).findViewById(R.id.btn_copy0).performClick();
        assertEquals(301, frames());
        assertEquals(editor.getString(R.string.str_msg_2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoAndRedoStrokesClearsPastesAndFrames() throws Exception {
        open();
        View undo = editor.findViewById(R.id.btn_undo);
        View redo = editor.findViewById(R.id.btn_redo);
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());
        Dialog board = more();
        // Paste stays disabled until something is copied.
        assertFalse(board.findViewById(R.id.btn_paste).isEnabled());

        drag(100, 100, 300, 120);
        idle();
        // drawn records the stroke's coverage, so later undo and redo steps can be compared with
        // it.
        int drawn = EditorTest.opaquePixels(layer(), 0);
        assertTrue(undo.isEnabled());
        tool(R.id.btn_copy);
        assertEquals(editor.getString(R.string.str_msg3), ShadowToast.getTextOfLatestToast());
        assertTrue(board.findViewById(R.id.btn_paste).isEnabled());
        tool(R.id.btn_clear);
        assertEquals(0, EditorTest.opaquePixels(layer(), 0));
        tool(R.id.btn_paste);
        int stroke = EditorTest.opaquePixels(layer(), 0);
        assertTrue(stroke > 10);

        // Each history press here follows a 450 ms sleep, past the 400 ms window in which a press
        // only shows a message.
        Thread.sleep(450);
        // Undoes the paste, leaving the cleared layer.
        undo.performClick();
        assertEquals(editor.getString(R.string.str_msg9), info());
        assertEquals(0, EditorTest.opaquePixels(layer(), 0));
        assertTrue(redo.isEnabled());
        // a second press within 400 ms only says so (the first one counted as just now)
        org.robolectric.util.ReflectionHelpers.setField(editor, "lastHistoryTime", System.currentTimeMillis());
        undo.performClick();
        assertEquals(editor.getString(R.string.str_msg6), info());
        assertEquals(0, EditorTest.opaquePixels(layer(), 0));
        Thread.sleep(450);
        // Undoes the clear, which brings back the stroke's original coverage.
        undo.performClick();
        assertEquals(drawn, EditorTest.opaquePixels(layer(), 0));
        Thread.sleep(450);
        // Undoes the stroke itself; with nothing left to undo, the undo button disables.
        undo.performClick();
        settle();
        assertEquals(0, EditorTest.opaquePixels(layer(), 0));
        assertFalse(undo.isEnabled());
        Thread.sleep(450);
        redo.performClick();
        assertEquals(editor.getString(R.string.str_msg7), info());
        assertEquals(drawn, EditorTest.opaquePixels(layer(), 0));

        // frame adds, moves and deletes
        ((Gallery) editor.findViewById(R.id.gallery)).getAdapter().getView(1, null, null).performClick();
        idle();
        assertEquals(2, frames());
        Thread.sleep(450);
        undo.performClick();
        settle();
        assertEquals(1, frames());
        Thread.sleep(450);
        redo.performClick();
        settle();
        assertEquals(2, frames());
        String[] order = titles();
        select(0);
        frameBoard(0).findViewById(R.id.btn_next0).performClick();
        idle();
        assertEquals(order[0], titles()[1]);
        Thread.sleep(450);
        undo.performClick();
        settle();
        assertEquals(order[0], titles()[0]);
        // The board's delete removes a frame, and one undo brings it back.
        tool(R.id.btn_delete);
        settle();
        assertEquals(1, frames());
        Thread.sleep(450);
        undo.performClick();
        settle();
        assertEquals(2, frames());
    }

    @Test
    public void playsAtTheChosenFpsAndStopsWhenAFrameIsChosen() throws Exception {
        open();
        editor.findViewById(R.id.txt_frame_speed).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.fps_list);
        // The list offers 1 to 24 fps, so item 11 is 12 fps.
        assertEquals(24, list.getAdapter().getCount());
        assertEquals("1 fps", list.getAdapter().getItem(0));
        list.performItemClick(null, 11, 11);
        assertEquals("12 fps", ((TextView) editor.findViewById(R.id.txt_frame_speed)).getText().toString());

        drag(100, 100, 300, 120);
        CheckBox play = editor.findViewById(R.id.cbox_play);
        play.performClick();
        idle();
        // The canvas is in state 5 while playing. Selecting a frame unchecks play and returns the
        // canvas to state 1, the state settle waits for.
        assertEquals(5, canvas.getState());
        select(0);
        assertFalse(play.isChecked());
        assertEquals(1, canvas.getState());
    }

    @Test
    public void exportThatFailsShowsTheErrorMessage() throws Exception {
        open();
        // The output path's folder does not exist, so the encoding fails on the worker thread and
        // the error reaches the editor's progress dialog.
        oyz.com.media.encoder.GifEncoder.encode(new com.prinetec.androidanimator.model.entity.FrameSequence(titles()), 12,
                new com.prinetec.androidanimator.callback.DialogProgressCallback(editor), "/nonexistent/dir/a.gif");
        ProgressBarDialog progress = (ProgressBarDialog) editor.getProgressDialog();
        TextView message = progress.findViewById(R.id.txt_progress);
        // Polls for up to about five seconds until the dialog's text is str_msg20; the dialog must
        // still be showing afterwards.
        for (int i = 0; i < 50 && !editor.getString(R.string.str_msg20).equals(message.getText().toString()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(progress.isShowing());
        assertEquals(editor.getString(R.string.str_msg20), message.getText().toString());
    }

    @Test
    public void settingsAndTheSavedWorkComeBack() throws Exception {
        ProjectInfo project = EditorTest.work("回来");
        open(project);
        editor.findViewById(R.id.btn_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bc_1).performClick();
        int red = ((ColorButton) editor.findViewById(R.id.btn_color)).getColor();
        ((SeekBar) more().findViewById(R.id.seekBar_size)).setProgress(20);
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seekBar_alpha)).setProgress(100);
        // A second board is opened and then dismissed before the layer is chosen.
        more().findViewById(R.id.btn_more);
        ShadowDialog.getLatestDialog().dismiss();
        HorizontalListView layers = more().findViewById(R.id.coveageListView);
        // The second layer is chosen before drawing, so the stroke goes to page 1.
        layers.getChildAt(1).performClick();
        drag(100, 100, 300, 120);
        ((Gallery) editor.findViewById(R.id.gallery)).getAdapter().getView(1, null, null).performClick();
        idle();
        editor.findViewById(R.id.txt_frame_speed).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.fps_list)).performItemClick(null, 7, 7);
        // Saves through the board, waits for storage, and closes the editor, so the reopened
        // editor reads only what was stored.
        EditorTest.click(editor, R.id.btn_more, R.id.btn_save);
        EditorTest.waitForStorage();
        EditorTest.close(controller);

        // reopened from the drafts, as the home does
        com.prinetec.androidanimator.ui.activity.WorksActivity home = HomeTest.home().get();
        home.findViewById(R.id.btn_start).performClick();
        HomeTest.list(ShadowDialog.getLatestDialog(), R.id.catchWorksView).getChildAt(0).performClick();
        idle();
        open(AppConfig.currentProject);
        assertEquals(red, ((ColorButton) editor.findViewById(R.id.btn_color)).getColor());
        DrawShape pen = (DrawShape) canvas.getDraw();
        assertEquals(20f, pen.getSize(), 0f);
        assertEquals(100, pen.getAlpha());
        editor.findViewById(R.id.btn_color).performClick();
        assertEquals(red, ((Integer) ShadowDialog.getLatestDialog().findViewById(R.id.c_1).getTag()).intValue());
        // Item 7 was picked, and item n is n+1 fps, so 8 fps.
        assertEquals("8 fps", ((TextView) editor.findViewById(R.id.txt_frame_speed)).getText().toString());
        assertEquals(2, frames());
        assertTrue(editor.findViewById(R.id.btn_undo).isEnabled());
        select(0);
        // The stroke on frame one's second layer came back from storage.
        assertTrue(EditorTest.opaquePixels(canvas.getPageBitmap(1), 0) > 10);
    }

    @Test
    public void sizeLabelHelpExitAndBack() throws Exception {
        open();
        // Pressing the size label shows str_msg15 and leaves it reading 100%.
        editor.findViewById(R.id.txt_size).performClick();
        assertEquals(editor.getString(R.string.str_msg15), info());
        assertEquals("100%", ((TextView) editor.findViewById(R.id.txt_size)).getText().toString());
        tool(R.id.cbox_line);
        editor.findViewById(R.id.btn_help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // coming back keeps the brush
        controller.pause().resume();
        Thread.sleep(200);
        idle();
        assertTrue(canvas.getDraw() instanceof DrawLine);
        tool(R.id.btn_exit);
        assertTrue(editor.isFinishing());

        open();
        // A back key down and up also finishes a freshly opened editor.
        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(editor.isFinishing());
    }

    private int colour(int swatch) {
        // Picks a swatch from the colour bar and returns the colour the button then holds.
        editor.findViewById(R.id.btn_color).performClick();
        ShadowDialog.getLatestDialog().findViewById(swatch).performClick();
        return ((ColorButton) editor.findViewById(R.id.btn_color)).getColor();
    }

    /** Whether the bitmap holds the colour, give or take what compression changes. */
    private static boolean holds(Bitmap bitmap, int colour) {
        // Samples every second pixel in both directions. A match needs a summed RGB distance under
        // 30 and alpha over 200: for example, 250,10,10 is 5+10+10 = 25 from pure red.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 30 && Color.alpha(p) > 200) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The frame's gallery picture and its first layer, as stored. */
    private Bitmap[] stored(int frame) {
        Gallery gallery = editor.findViewById(R.id.gallery);
        android.widget.ImageView tile = (android.widget.ImageView) gallery.getAdapter().getView(frame, null, gallery);
        // Column 1 of the page is the id of its first layer, which BitmapStorage loads from
        // storage.
        String layer = ((oyz.com.base.page.PageEditor) org.robolectric.util.ReflectionHelpers.getField(editor, "frameManager"))
                .getPage(frame).getColumns()[1];
        return new Bitmap[]{((android.graphics.drawable.BitmapDrawable) tile.getDrawable()).getBitmap(),
                com.prinetec.androidanimator.manager.BitmapStorage.getInstance().loadSavedBitmap(layer)};
    }

    /**
     * Both the tile and the stored layer must agree with held.
     */
    private void holds(int frame, int colour, boolean held) {
        for (Bitmap bitmap : stored(frame)) {
            assertEquals(held, holds(bitmap, colour));
        }
    }

    /** Adds a frame from the add tile, which stands at the index the frame takes, and selects it. */
    private void addFrame(int index) throws InterruptedException {
        ((Gallery) editor.findViewById(R.id.gallery)).getAdapter().getView(index, null, null).performClick();
        idle();
        select(index);
    }

    /**
     * Draws in the swatch's colour, at once presses the frame board's button, and selects where the
     * frame went, as the gallery does.
     */
    private int drawThenPress(int swatch, int y, int frame, int button, int selected) throws InterruptedException {
        // There is no wait between the stroke and the press, so the frame is moved or copied while
        // the stroke may not be saved yet.
        int colour = colour(swatch);
        drag(100, y, 300, y + 20);
        frameBoard(frame).findViewById(button).performClick();
        idle();
        select(selected);
        return colour;
    }

    @Test
    public void copiesAndMovesKeepADrawingNotYetSaved() throws Exception {
        open();
        // Three frames get strokes at y 100 to 120 in red, then green, then blue, the colour of
        // the bc_6 swatch.
        int[] swatches = {R.id.bc_1, R.id.bc_4, R.id.bc_6};
        int[] colours = new int[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                addFrame(i);
            }
            colours[i] = colour(swatches[i]);
            drag(100, 100, 300, 120);
        }
        // purple on the blue frame, moved back at once
        int purple = drawThenPress(R.id.bc_7, 300, 2, R.id.btn_prev0, 1);
        holds(1, colours[2], true);
        holds(1, purple, true);
        holds(2, colours[1], true);
        holds(2, colours[2], false);
        holds(2, purple, false);
        Thread.sleep(450);
        editor.findViewById(R.id.btn_undo).performClick();
        settle();
        // Undo moves it back: frame 1 is green again, and purple is back on frame 2.
        holds(1, colours[1], true);
        holds(1, purple, false);
        holds(2, purple, true);
        // yellow on the green frame, moved forward at once
        select(1);
        // Yellow on the green frame at index 1 is moved forward, so frame 2 gains the yellow and
        // frame 1 becomes the purple frame.
        int yellow = drawThenPress(R.id.bc_3, 400, 1, R.id.btn_next0, 2);
        holds(2, yellow, true);
        holds(2, colours[1], true);
        holds(1, purple, true);
        holds(1, yellow, false);

        // orange on a new frame, copied at once; its layer has no stored picture yet
        addFrame(3);
        // The copy taken from index 3 lands at index 4 and is selected.
        int orange = drawThenPress(R.id.bc_2, 500, 3, R.id.btn_copy0, 4);
        assertTrue(holds(layer(), orange));
        holds(4, orange, true);
        Thread.sleep(450);
        editor.findViewById(R.id.btn_undo).performClick();
        settle();
        // Undo removes only the copy, leaving four frames with orange still on the original.
        assertEquals(4, frames());
        holds(3, orange, true);
    }

    /** Whether the surface comes to show the colour at the point. */
    private boolean shows(int x, int y, int colour) throws InterruptedException {
        // Polls up to 100 times at 50 ms, about five seconds.
        for (int i = 0; i < 100 && SurfaceHost.of(canvas).screen.getPixel(x, y) != colour; i++) {
            Thread.sleep(50);
            idle();
        }
        return SurfaceHost.of(canvas).screen.getPixel(x, y) == colour;
    }

    @Test
    public void drawsAndPlaysAgainAfterHelpAndTheBackground() throws Exception {
        open();
        drag(100, 100, 300, 120);
        addFrame(1);
        drag(100, 400, 300, 420);
        editor.findViewById(R.id.btn_help).performClick();
        CheckBox play = editor.findViewById(R.id.cbox_play);
        // Runs two rounds, drawing at y 500 and then y 600. In each round the surface is destroyed
        // and made again at 720 by 1080.
        for (int y = 500; y <= 600; y += 100) {
            // away and back, as the host does: the surface goes and is made again
            controller.pause().stop();
            SurfaceHost.of(canvas).destroy();
            controller.restart().resume();
            SurfaceHost.of(canvas).create(720, 1080);
            // Frame two's stroke, at y 400 to 420, must be drawn again on the new surface.
            assertTrue(shows(200, 410, Color.BLACK));
            drag(100, y, 300, y + 20);
            assertTrue(shows(200, y + 10, Color.BLACK));
            // the first frame comes round
            play.performClick();
            // While playing, frame one's stroke at y 100 to 120 must appear.
            assertTrue(shows(200, 110, Color.BLACK));
            play.performClick();
            // Stops play and waits for the drawing state before the next round.
            settle();
        }
    }

    /** Square's top-left, the OK circle's centre and the cancel circle's centre x, as the view lays them out. */
    private static float[] pickerGeometry(HColorPickerView picker) {
        float viewWidth = picker.getMeasuredWidth();
        float viewHeight = picker.getMeasuredHeight();
        // The square's side r is 64% of the height, with two thumb widths of margin: a height of
        // 500 gives r 320, thumb 8 and squareRight 336. radius is 40% of the strip below the
        // square. Both circles sit in the middle of that strip, with cancel 1.5 radii left of OK.
        float r = viewHeight * 0.64f;
        float thumb = 0.025f * r;
        float squareRight = 2 * thumb + r;
        float barWidth = (viewWidth - squareRight) * 0.5f;
        float barLeft = (viewWidth - squareRight - barWidth) * 0.5f;
        float hueLeft = viewWidth - barLeft - barWidth;
        float radius = (viewHeight - squareRight) * 0.4f;
        float okX = hueLeft * 0.5f + radius * 0.4f;
        float okY = squareRight + (viewHeight - squareRight) * 0.5f;
        return new float[]{2 * thumb, 2 * thumb, okX, okY, okX - radius - radius * 0.5f};
    }

    private static void touch(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP come 1 ms apart at one point, then the looper is idled so any click handlers
        // run.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
