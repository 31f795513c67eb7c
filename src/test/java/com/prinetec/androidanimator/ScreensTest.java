/*
 * Robolectric tests that drive the app's screens as a user would: the help pager, the feedback
 * form and three settings pages, most reached through the home screen's options menu. Each
 * activity goes through start, which records its controller in EditorTest.started so the method
 * run after each test can close them. Feedback is saved through the Bmob stub, which writes each
 * table as JSON under the app's files folder on a worker thread and posts the result back, so
 * those tests poll while idling the main looper. Strings resolve in simplified Chinese unless a
 * test switches the language.
 */
package com.prinetec.androidanimator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.ui.activity.FeedbackActivity;
import com.prinetec.androidanimator.ui.activity.HelpActivity;
import com.prinetec.androidanimator.ui.activity.SettingsActivity;
import com.prinetec.androidanimator.ui.activity.WorksActivity;
import com.prinetec.androidanimator.ui.pfragment.AccountPreferenceFragment;
import com.prinetec.androidanimator.ui.pfragment.AppPreferenceFragment;
import com.prinetec.androidanimator.ui.pfragment.HelpPreferenceFragment;
import com.prinetec.androidanimator.util.SizeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics lets views and bitmaps render for real, SurfaceHost gives SurfaceView a
 * bitmap-backed surface, and the zh-rCN qualifier picks the resources the strings are checked
 * against.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SurfaceHost.class, qualifiers = "zh-rCN")
public class ScreensTest {

    @After
    public void closeStarted() {
        // Closes the activities recorded by start, so one test's screens do not carry into the
        // next.
        EditorTest.closeAll();
    }

    /**
     * setup runs the activity through create, start and resume before the test sees it.
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        EditorTest.started.add(controller);
        return controller.get();
    }

    /** Opens a screen from the home's menu, as a user does. */
    static Intent fromHome(int item) {
        // Selecting the item does not open the screen here: Robolectric records the intent the
        // home started, and the caller starts it itself with start.
        WorksActivity home = HomeTest.home().get();
        home.onOptionsItemSelected(new RoboMenuItem(item));
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void helpPagesThroughTenImagesAndCloses() {
        HelpActivity help = start(HelpActivity.class, null);
        RecyclerView pager = help.findViewById(R.id.viewPager);
        TextView indicator = help.findViewById(R.id.txt_pager);
        assertEquals("1/10", indicator.getText().toString());
        pager.smoothScrollToPosition(1);
        // The pager scrolls by animation on the paused main looper, so two seconds of looper time
        // let it settle on the second image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2/10", indicator.getText().toString());
        // The last child is the page beside the current one, drawn below full size.
        View neighbour = pager.getChildAt(pager.getChildCount() - 1);
        assertTrue(neighbour.getScaleX() < 1f);

        // The up button's id finishes the help screen.
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
    }

    @Test
    public void feedbackIsCheckedSavedAndThanked() throws Exception {
        Intent intent = fromHome(R.id.action_feedback);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity feedback = start(FeedbackActivity.class, intent);
        EditText title = feedback.findViewById(R.id.etxt_title);
        EditText content = feedback.findViewById(R.id.etxt_content);
        View submit = feedback.findViewById(R.id.button_submit);

        // An empty form gets hint5.
        submit.performClick();
        assertEquals(feedback.getString(R.string.str_hint5), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Content of three characters is too short and gets hint6.
        content.setText("太短了");
        submit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feedback.getString(R.string.str_hint6), ShadowToast.getTextOfLatestToast());

        shadowOf(Looper.getMainLooper()).idle();
        // A 23-character title; the saved row keeps only the first 20, as the check below shows.
        title.setText("一二三四五六七八九十一二三四五六七八九十多出来");
        content.setText("画布放大以后笔刷的位置有一点偏，希望可以修正一下，谢谢");
        submit.performClick();
        // The save runs on another thread and reports through the main looper, so the test waits
        // up to 50 rounds of 50 ms, idling each time, until the page finishes.
        for (int i = 0; i < 50 && !feedback.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(feedback.getString(R.string.str_hint7), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // The table file is named by the table the feedback row uses, under the folder
        // Bmob.initialize made.
        File table = new File(feedback.getFilesDir(), "bmob/FeedBack.json");
        String saved = new String(Files.readAllBytes(table.toPath()), "UTF-8");
        assertTrue(saved.contains("\"title\":\"一二三四五六七八九十一二三四五六七八九十\""));
        assertTrue(saved.contains("\"androidVersion\""));

        // a save that fails keeps the page open
        table.delete();
        table.mkdir();
        // A new page with the same intent; the failure shows as hint8 and the page stays open.
        feedback = start(FeedbackActivity.class, intent);
        ((EditText) feedback.findViewById(R.id.etxt_content)).setText("第二条反馈：导出的视频能不能选择更高的清晰度呢");
        feedback.findViewById(R.id.button_submit).performClick();
        for (int i = 0; i < 50 && !feedback.getString(R.string.str_hint8).equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(feedback.getString(R.string.str_hint8), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    static PreferenceFragment page(Class<?> fragment) {
        // SettingsActivity is a PreferenceActivity, so EXTRA_SHOW_FRAGMENT opens the named
        // fragment directly, and it is the first in the fragment manager.
        Intent intent = fromHome(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        SettingsActivity settings = start(SettingsActivity.class, intent);
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    static void click(Preference preference) {
        // Calls the click listener directly rather than through the preference's view, then idles
        // so the dialogs and toasts it posts appear.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountShowsItsValuesAndTheDatePicked() {
        PreferenceFragment account = page(AccountPreferenceFragment.class);
        Preference name = account.findPreference("user_name");
        // Each change listener writes the new value into the summary; gender's value "2" shows as
        // the female label.
        name.getOnPreferenceChangeListener().onPreferenceChange(name, "小明");
        assertEquals("小明", name.getSummary().toString());
        ListPreference gender = (ListPreference) account.findPreference("user_gendle");
        gender.getOnPreferenceChangeListener().onPreferenceChange(gender, "2");
        assertEquals(account.getString(R.string.female), gender.getSummary().toString());

        Preference birth = account.findPreference("user_age");
        click(birth);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2020, 2, 5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2020-03-05", birth.getSummary().toString());
    }

    @Test
    public void appClearsTheCacheShowsTheFolderAndSwitchesLanguage() {
        PreferenceFragment app = page(AppPreferenceFragment.class);
        Preference cache = app.findPreference("clear_catch");
        // The cache summary is the size of the app database file as SizeFormatter writes it; a
        // missing file has length 0.
        assertEquals(SizeFormatter.format(app.getActivity().getDatabasePath(AppConfig.databaseName).length()),
                cache.getSummary().toString());
        click(cache);
        assertEquals(app.getString(R.string.str_hint9), ShadowToast.getTextOfLatestToast());

        Preference folder = app.findPreference("open_dowload_url");
        assertEquals(BitmapStorage.getInstance().getDownloadDir(), folder.getSummary().toString());
        // External storage has to read as mounted before the folder entry is clicked.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        click(folder);
        Intent picker = null;
        // Other intents may be started before the picker, so the loop takes recorded intents until
        // one is a content request or none are left.
        for (Intent next = new Intent(); next != null && picker == null; ) {
            next = shadowOf(app.getActivity()).getNextStartedActivity();
            picker = next != null && Intent.ACTION_GET_CONTENT.equals(next.getAction()) ? next : null;
        }
        assertEquals("image/*", picker.getType());

        ListPreference language = (ListPreference) app.findPreference("language");
        assertEquals("简体中文", language.getSummary().toString());
        // Each value switches the app's language at once: the confirm toast shows and app_name
        // resolves in the new language; ending on zh puts back the language the test began in.
        String[] names = {"Animator", "動畫製作", "动画制作"};
        String[] values = {"en", "zh-TW", "zh"};
        for (int i = 0; i < values.length; i++) {
            language.getOnPreferenceChangeListener().onPreferenceChange(language, values[i]);
            assertEquals(app.getString(R.string.str_set_hint1), ShadowToast.getTextOfLatestToast());
            assertEquals(names[i], app.getActivity().getString(R.string.app_name));
        }
    }

    @Test
    public void helpPageShowsItsEntries() {
        PreferenceFragment help = page(HelpPreferenceFragment.class);
        // The help settings page holds three entries, the first titled with pref_help_draw.
        assertEquals(3, help.getPreferenceScreen().getPreferenceCount());
        assertEquals(help.getString(R.string.pref_help_draw), help.getPreferenceScreen().getPreference(0).getTitle().toString());
    }
}
