/*
 * Robolectric tests, in a Chinese locale, of the flows that start from the home screen. They cover
 * the splash hand-off, creating a work through CreateWorkDialog, listing, reopening and removing
 * drafts in WorkCatchDialog, and exporting, playing, copying and deleting finished works from the
 * home grid. The EditorTest helpers open, draw in, save and close editors, and the home
 * controllers go into EditorTest.started so EditorTest.closeAll ends them after each test. Started
 * activities are not actually launched: their intents are read back with getNextStartedActivity,
 * polling when the start is posted asynchronously. Recycler views are measured and laid out by
 * hand so their rows exist.
 */
package com.prinetec.androidanimator;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.ui.activity.WelcomActivity;
import com.prinetec.androidanimator.ui.activity.WorksActivity;
import com.prinetec.androidanimator.ui.dialog.CreateWorkDialog;
import com.prinetec.androidanimator.ui.dialog.WorkCatchDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class, qualifiers = "zh-rCN")
public class HomeTest {

    @After
    public void closeStarted() {
        EditorTest.closeAll();
    }

    /**
     * Tracked in EditorTest.started so closeAll ends the home even if a test fails before doing so
     * itself.
     */
    static ActivityController<WorksActivity> home() {
        ActivityController<WorksActivity> controller = Robolectric.buildActivity(WorksActivity.class).setup();
        EditorTest.started.add(controller);
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 60 times at 100 ms, about 6 s, and returns null on timeout, so a caller that
     * reads getComponent() fails there. Each hit removes that intent from the shadow's queue.
     */
    static Intent nextStarted(android.app.Activity activity) throws InterruptedException {
        Intent next = null;
        for (int i = 0; next == null && i < 60; i++) {
            Thread.sleep(100);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /**
     * A RecyclerView creates and binds rows only during layout, so without this measure and layout
     * at 600x800 getChildAt(0) would return null.
     */
    static RecyclerView list(Dialog dialog, int id) {
        RecyclerView view = dialog.findViewById(id);
        view.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        return view;
    }

    @Test
    public void splashHandsOnToTheHome() throws Exception {
        // Tracked by hand because the splash is built here rather than through home().
        ActivityController<WelcomActivity> controller = Robolectric.buildActivity(WelcomActivity.class).setup();
        EditorTest.started.add(controller);
        WelcomActivity splash = controller.get();
        assertEquals(WorksActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void newWorkOpensTheEditorWithItsNameOrientationAndRatio() throws Exception {
        WorksActivity home = home().get();
        // With no saved drafts, the start button offers the new-work dialog.
        home.findViewById(R.id.btn_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CreateWorkDialog);
        ((EditText) dialog.findViewById(R.id.etxt_name)).setText(" 小猫,跳舞!一二三四五六七八九 ");
        ((RadioButton) dialog.findViewById(R.id.screen_type_lanscape)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.spinner1)).setSelection(1);
        dialog.findViewById(R.id.btn_new).performClick();
        idle();
        // The dialog closes itself once the work is created.
        assertFalse(dialog.isShowing());
        assertEquals(MainActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        ProjectInfo project = AppConfig.currentProject;
        // Worked example: the input is trimmed and its punctuation dropped, leaving 13 characters,
        // 小猫跳舞 plus 一 through 九. That is cut to the first 12, which loses 九.
        assertEquals("小猫跳舞一二三四五六七八", project.getName());
        MainActivity editor = EditorTest.open(project).get();
        assertEquals("小猫跳舞一二三四五六七八", ((TextView) editor.findViewById(R.id.txt_title)).getText().toString());
        // The landscape radio button becomes ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE on the
        // editor.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        // 4:3 at the configured rate
        assertEquals(4 * AppConfig.getRateHeight(), 3 * AppConfig.getRateWidth());
    }

    @Test
    public void savedWorkShowsInTheDraftsReopensAndIsRemoved() throws Exception {
        ProjectInfo project = EditorTest.work("春天的小猫咪");
        ActivityController<MainActivity> editor = EditorTest.open(project);
        EditorTest.stroke(editor.get().findViewById(R.id.canvasView));
        EditorTest.click(editor.get(), R.id.btn_more, R.id.btn_save);
        EditorTest.waitForStorage();
        EditorTest.close(editor);

        // With a saved draft present, the same start button now shows the drafts dialog instead of
        // the new-work dialog.
        WorksActivity home = home().get();
        home.findViewById(R.id.btn_start).performClick();
        Dialog drafts = ShadowDialog.getLatestDialog();
        assertTrue(drafts instanceof WorkCatchDialog);
        RecyclerView rows = list(drafts, R.id.catchWorksView);
        View row = rows.getChildAt(0);
        // Long names may be shortened with "...", so the marker is stripped before comparing.
        assertEquals("春天的小猫咪", ((TextView) row.findViewById(R.id.txt_name)).getText().toString().replace("...", ""));
        // The draft's time is shown as today's date in yyyy-MM-dd form.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                ((TextView) row.findViewById(R.id.txt_time)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.img_preview)).getDrawable());

        // Tapping a row closes the dialog and reopens that draft as the current work, matched by
        // covId.
        row.performClick();
        idle();
        assertFalse(drafts.isShowing());
        nextStarted(home);
        assertEquals(project.covId, AppConfig.currentProject.covId);
        assertEquals("春天的小猫咪", AppConfig.currentProject.getName());

        // a draft saved without a preview still shows its name and is removed as well
        java.util.Map<String, String> bare = new java.util.HashMap<>();
        // A raw record with only an id and a name, so the row must be built without any preview
        // image.
        bare.put("_id", "bare");
        bare.put("_name", "没有预览");
        com.prinetec.androidanimator.storage.WorkDatabase.getInstance().saveOrUpdateWork(bare);
        home.findViewById(R.id.btn_start).performClick();
        drafts = ShadowDialog.getLatestDialog();
        rows = list(drafts, R.id.catchWorksView);
        // The bare record lists second, after the draft saved earlier in this test.
        assertEquals("没有预览", ((TextView) rows.getChildAt(1).findViewById(R.id.txt_name)).getText().toString());
        // Each pass removes whatever row is first; the list is laid out again each time because
        // the rows shift after a removal.
        for (int i = 0; i < 2; i++) {
            list(drafts, R.id.catchWorksView).getChildAt(0).findViewById(R.id.btn_remove).performClick();
            idle();
        }
        // Removing the last draft closes the drafts dialog and falls back to the new-work dialog.
        assertFalse(drafts.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof CreateWorkDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Laid out at 720x2000 so both cards used below are bound as children.
     */
    static RecyclerView grid(WorksActivity home) {
        RecyclerView grid = home.findViewById(R.id.worksView);
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);
        return grid;
    }

    /**
     * Goes more, then output, then picks the type, then starts the export. It then polls up to 300
     * times at 100 ms, about 30 s, until txt_info shows str_msg19. The final asserts require that
     * text in both the info line and the progress dialog.
     */
    static void export(MainActivity editor, int typeId) {
        editor.findViewById(R.id.btn_more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_output).performClick();
        Dialog output = ShadowDialog.getLatestDialog();
        ((RadioButton) output.findViewById(typeId)).setChecked(true);
        output.findViewById(R.id.btn_output).performClick();
        TextView info = editor.findViewById(R.id.txt_info);
        String done = editor.getString(R.string.str_msg19);
        for (int i = 0; i < 300 && !done.equals(info.getText().toString()); i++) {
            idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(done, info.getText().toString());
        assertEquals(done, ((TextView) editor.getProgressDialog().findViewById(R.id.txt_progress)).getText().toString());
    }

    @Test
    public void exportedWorksShowPlayAndAreCopiedAndDeleted() throws Exception {
        ActivityController<WorksActivity> homeController = home();
        WorksActivity home = homeController.get();
        // With no exported works, both delete and copy only show the str_hint1 toast.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        assertEquals(home.getString(R.string.str_hint1), ShadowToast.getTextOfLatestToast());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        assertEquals(home.getString(R.string.str_hint1), ShadowToast.getTextOfLatestToast());

        // The home is paused while the editor runs and resumed afterwards, so it can reload its
        // grid with the new exports.
        homeController.pause();
        ActivityController<MainActivity> editor = EditorTest.open(EditorTest.work("跳舞"));
        EditorTest.stroke(editor.get().findViewById(R.id.canvasView));
        export(editor.get(), R.id.output_gif);
        export(editor.get(), R.id.output_mp4);
        // a second export of the same work takes a new name
        export(editor.get(), R.id.output_gif);
        File dir = new File(BitmapStorage.getInstance().getPrivateDir());
        // The first GIF is named after the work; the GIF89a signature proves a real GIF was
        // written.
        byte[] gif = java.nio.file.Files.readAllBytes(new File(dir, "跳舞.gif").toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        assertTrue(new File(dir, "跳舞1.gif").exists());
        // Removing the renamed duplicate leaves two files, the GIF and the MP4, which is the grid
        // count checked below.
        new File(dir, "跳舞1.gif").delete();
        byte[] mp4 = java.nio.file.Files.readAllBytes(new File(dir, "跳舞.mp4").toPath());
        // The avc1 sample-entry tag shows the MP4 holds an H.264 video track.
        assertTrue(new String(mp4, "ISO-8859-1").contains("avc1"));
        EditorTest.close(editor);
        homeController.resume();
        idle();

        RecyclerView grid = grid(home);
        assertEquals(2, grid.getAdapter().getItemCount());
        View card = grid.getChildAt(0).findViewById(R.id.card_view);
        card.performClick();
        idle();
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("content", play.getData().getScheme());

        // A long press switches the grid to selection; after the taps, the first card shows its
        // check mark.
        card.performLongClick();
        idle();
        card.performClick();
        grid.getChildAt(1).findViewById(R.id.card_view).performClick();
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.img_checked).getVisibility());
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_copy));
        // str_hint3 confirms the copy; the copying runs in the background, hence the fixed 300 ms
        // wait before listing the download folder.
        assertEquals(home.getString(R.string.str_hint3), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        String[] copied = new File(BitmapStorage.getInstance().getDownloadDir()).list();
        assertEquals(2, copied.length);

        // the rows a closed home showed leave the bus with it
        ActivityController<WorksActivity> second = home();
        RecyclerView rows = grid(second.get());
        // The holder of a bound row registers itself on the default EventBus.
        Object holder = rows.getChildViewHolder(rows.getChildAt(0));
        assertTrue(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(holder));
        second.pause().stop().destroy();
        // This controller was not closed through close(), so it is dropped from started by hand.
        EditorTest.started.remove(second);
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(holder));

        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        // Deleting the selection empties both the grid and the media storage.
        assertEquals(0, grid.getAdapter().getItemCount());
        assertEquals(0, BitmapStorage.getInstance().count());
        home.onBackPressed();
        // Back does not finish the home after the delete.
        assertFalse(home.isFinishing());
    }
}
