/*
 * Robolectric unit tests that fix the expected behaviour of the editor's core pieces: the bounded
 * undo and redo history, page rows and the page editor, the frame timer, the colour history and
 * the screen size AppConfig derives from a project's ratio. Some of these classes post work to the
 * main looper, so those tests idle the looper before checking what that work did. The screen-size
 * test writes static AppConfig fields, currentProject and the screen size, rather than state of
 * its own.
 */
package com.prinetec.androidanimator;

import android.graphics.Color;
import android.os.Looper;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.ColorController;
import com.prinetec.androidanimator.model.ProjectInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.FrameTimer;
import oyz.com.base.core.HistoryManager;
import oyz.com.base.core.PageRow;
import oyz.com.base.drawing.Controller;
import oyz.com.base.drawing.DrawListener;
import oyz.com.base.page.PageEditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the editor's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Controller double that appends "name.method" to a list shared by every step of a test, so
     * one list shows the order of calls across steps; seek adds its type, so step a seeking with 2
     * records "a.seek2".
     */
    static class Step implements Controller {
        final List<String> calls;
        final String name;

        Step(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        public void start() {
            calls.add(name + ".start");
        }

        public void stop() {
            calls.add(name + ".stop");
        }

        public void seek(int type) {
            calls.add(name + ".seek" + type);
        }
    }

    /**
     * A history of size 2 given three steps drops the oldest, a, and tells it so with seek(2);
     * undo runs a step's start and redo its stop, and a push while steps wait to be redone drops
     * those with seek(1). Both drops show up only after the main looper runs, so they are posted
     * rather than done inside push.
     */
    @Test
    public void historyStacksEvictTheOldestAndANewStepDropsRedo() {
        List<String> calls = new ArrayList<>();
        HistoryManager history = new HistoryManager(2);
        history.push(new Step("a", calls));
        history.push(new Step("b", calls));
        history.push(new Step("c", calls));
        shadowOf(Looper.getMainLooper()).idle();
        // Only a is touched; b and c stay in the history without any call.
        assertEquals(Arrays.asList("a.seek2"), calls);

        history.undo();
        history.undo();
        // Only b and c are kept, so the third undo finds nothing and adds no call; undo goes
        // newest first, c then b.
        history.undo();
        assertEquals(Arrays.asList("a.seek2", "c.start", "b.start"), calls);
        assertFalse(history.canUndo());
        history.redo();
        // Redo takes the step undone last, b, and calls its stop as the fourth entry.
        assertEquals("b.stop", calls.get(3));
        history.push(new Step("d", calls));
        // Right after the push c still waits to be redone; the redo list is cleared only by the
        // posted work run at the next idle, which gives c seek(1).
        assertTrue(history.canRedo());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(history.canRedo());
        assertEquals("c.seek1", calls.get(4));
    }

    @Test
    public void pageRowsKeepTheirWidthCopiesAndTheLastPage() {
        // Six strings with a width of 3 give four columns, the first string plus three; the rest
        // are cut, an index past the end gives null instead of throwing, and a row built from a
        // single string gives null for a column it never had.
        PageRow row = new PageRow(new String[]{"t", "a", "b", "c", "d", "e"}, 3);
        assertEquals(4, row.getColumns().length);
        assertNull(row.getColumn(4));
        assertNull(new PageRow(new String[]{"t"}, 3).getColumn(2));

        // The one-element array lets the anonymous provider count up, so pages get ids p0, p1 and
        // so on in creation order.
        final int[] ids = {0};
        PageEditor editor = new PageEditor(3, 16, new PageEditor.PageProvider() {
            public String createPageId() {
                return "p" + ids[0]++;
            }

            public android.graphics.Bitmap renderText(String text, int type) {
                return null;
            }
        });
        // When a page moves, the listener makes the moved page current.
        editor.setListener(new oyz.com.base.page.PageController.PageListener() {
            public void onPageItemChanged(int toIndex, int fromIndex) {
                editor.setCurrentPage(toIndex);
            }

            public void onPageSelected(int index) {
            }
        });
        editor.addPage();
        editor.getPageText(0, 1);
        editor.duplicateRow(0);
        // A duplicate's title and row text get the prefix copy_; the copy of page 0 ends at index
        // 2.
        editor.duplicateRow(1);
        assertEquals("copy_p0", editor.getPageTitle(2));
        assertEquals("copy_" + editor.getPageText(0, 1), editor.getPageText(2, 1));
        // Index 5 is past the last page, and page 0 keeps p0.
        editor.swapRows(0, 5);
        assertEquals("p0", editor.getPageTitle(0));
        // A span of 4 is not kept; the editor reports 1 instead.
        editor.setPageSpan(4);
        assertEquals(1, editor.getPageSpan());
        // taking out an earlier page while on the last one moves back one
        editor.setCurrentPage(2);
        editor.removePage(0);
        assertEquals(1, editor.getCurrentPage());
        for (int i = 0; i < 3; i++) {
            editor.removeCurrentPage();
        }
        assertEquals(1, editor.getPageCount());
    }

    @Test
    public void frameTimerStepsByTheClockAndLoops() throws InterruptedException {
        // Three frames of 100 ms each, counted from elapsed clock time, so the sleeps decide the
        // frame: 130 ms in is frame 1, and 330 ms in is frame 3, which loops to 0.
        FrameTimer timer = new FrameTimer();
        timer.setUniformFrames(3, 100);
        assertEquals(0, timer.getCurrentFrame());
        timer.start();
        Thread.sleep(130);
        assertEquals(1, timer.getCurrentFrame());
        Thread.sleep(200);
        timer.getCurrentFrame();
        assertEquals(0, timer.getCurrentFrame());
        timer.stop();
        Thread.sleep(120);
        // A stopped timer holds its frame; 120 ms more does not move it off 0.
        assertEquals(0, timer.getCurrentFrame());

        // started again on a later frame, it goes on from there and loops
        timer.start();
        Thread.sleep(130);
        assertEquals(1, timer.getCurrentFrame());
        timer.stop();
        // Stopping and starting again keeps frame 1, so the 250 ms that follow carry it past
        // frames 2 and 3 and back to 0.
        timer.start();
        Thread.sleep(250);
        timer.getCurrentFrame();
        assertEquals(0, timer.getCurrentFrame());
    }

    @Test
    public void colourHistoryKeepsTheNewestAndOnlyPickedColours() {
        // The visitor does nothing; ColorController only needs one to be built here.
        ColorController colours = new ColorController(new DrawShape.DrawVisitor() {
            public DrawListener createShape() {
                return null;
            }

            public void setColor(int color) {
            }

            public android.graphics.Bitmap getBitmap() {
                return null;
            }

            public android.graphics.PointF mapPoint(android.graphics.PointF point) {
                return point;
            }

            public android.graphics.Bitmap getHighlightBitmap() {
                return null;
            }
        });
        final int[][] shown = {null};
        // The history is capped at three colours.
        colours.initHistory(3);
        colours.setListener(new ColorController.ColorListener() {
            public void onColorsChanged(int[] c) {
                shown[0] = c;
            }
        });
        // Four picks into three slots: red, the oldest, is dropped, and the rest stay oldest
        // first.
        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW}) {
            colours.selectColor(c);
        }
        // setColor with false changes the current colour without adding cyan to the history.
        colours.setColor(Color.CYAN, false);
        assertEquals(Color.CYAN, colours.getCurrentColor());
        assertArrayEquals(new int[]{Color.GREEN, Color.BLUE, Color.YELLOW}, colours.getHistoryColors());
        // The listener was handed the same colours the history reports.
        assertArrayEquals(colours.getHistoryColors(), shown[0]);
    }

    /**
     * Builds a project whose bmpType, the ratio index AppConfig reads, is the given value.
     */
    static ProjectInfo ratio(int index) {
        ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
        builder.bmpType = index;
        return builder.build();
    }

    @Test
    public void screenSizeFollowsTheRatioAndItsRate() throws Exception {
        // AppConfig is given the application before any size is set.
        AppConfig.init(RuntimeEnvironment.getApplication());
        AppConfig.currentProject = ratio(1);
        AppConfig.setScreenSize(720, 1280);
        // 3:2 turns to 2:3 on a portrait screen
        assertEquals(720, AppConfig.getScreenWidth());
        // 720 wide at 2:3 gives 720 / 2 * 3 = 1080 high, which fits the 1280 of the screen.
        assertEquals(1080, AppConfig.getScreenHeight());
        // The rate size keeps the same 2:3 shape, at 480 by 720.
        assertEquals(480, AppConfig.getRateWidth());
        assertEquals(720, AppConfig.getRateHeight());
        AppConfig.currentProject = ratio(2);
        // the factor is cut to a whole number: 730 / 3 gives 243
        AppConfig.setScreenSize(1280, 730);
        // Index 2 works at 4:3, so the factor of 243 gives 243 * 4 = 972 by 243 * 3 = 729.
        assertEquals(972, AppConfig.getScreenWidth());
        assertEquals(729, AppConfig.getScreenHeight());
        assertEquals(720, AppConfig.getRateWidth());
        AppConfig.currentProject = ratio(0);
        // Index 0 keeps the given width of 333, while the rate width stays 720.
        AppConfig.setScreenSize(333, 444);
        assertEquals(333, AppConfig.getScreenWidth());
        assertEquals(720, AppConfig.getRateWidth());
    }
}
