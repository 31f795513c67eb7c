/*
 * Exports one saved project as a GIF or MP4 file. initData opens storage, loads the project named
 * by the "id" intent extra, and fills the fps seek bar, the name field and the format choice. A
 * click on btnOutput either encodes each frame's first stored path directly, or, when checkBox is
 * ticked, first renders the project into the "output" directory with FrameRenderer and then
 * encodes the files there. Each encoder callback is given this activity as its Runnable, whose run
 * posts a "complete_work" event and closes the screen. project and info are set in initData and
 * read by the click handler.
 */
package com.prinetec.androidanimator.ui.activity;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.callback.ProgressCallback;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.model.entity.DirectoryFrameProvider;
import com.prinetec.androidanimator.model.entity.FrameSequence;
import com.prinetec.androidanimator.render.FrameRenderer;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.ui.dialog.ProgressBarDialog;
import com.prinetec.androidanimator.ui.dialog.WorkCatchDialog;
import com.prinetec.androidanimator.util.ScreenUtils;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import oyz.com.base.common.ExportCallback;
import oyz.com.base.common.Project;
import oyz.com.base.core.NamedValue;
import oyz.com.base.ui.BaseActivity;
import oyz.com.frames.FrameSource;
import oyz.com.media.encoder.GifEncoder;
import oyz.com.media.encoder.Mp4Encoder;
import oyz.com.task.callback.LoadCallback;

public class OutputActivity extends BaseActivity implements View.OnClickListener, Runnable {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.checkBox)
    CheckBox checkBox;
    @BindView(R.id.button)
    Button btnOutput;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.txtFps)
    TextView txtFps;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.editText3)
    EditText editText;
    Project project;
    ProjectInfo info;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_output;
    }

    @Override
    protected void initView() {
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The id selects both the work loaded below and its saved configuration; getStringExtra
        // gives null when the extra is absent.
        String projectId = intent.getStringExtra("id");
        // A closed editor leaves the storage released, so it is opened anew here.
        try {
            // An IOException from init is only printed, and loading carries on.
            AppConfig.init(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The project comes from the id extra: its settings as the drafts rebuild them, its frames
        // from its saved configuration. The lines below read project.animation and project.name
        // with no null check.
        info = new WorkCatchDialog(this).loadWork(projectId);
        project = new Project(info.getName(), info.getFps(), WorkDatabase.getInstance().getWorkInfo(projectId).optString("_config"));
        // Frames are read from the storage of the current work, at its sizes.
        AppConfig.currentProject = info;
        int[] screenSize = ScreenUtils.getScreenSize(getWindowManager());
        AppConfig.setScreenSize(screenSize[0], screenSize[1]);
        // The seek bar runs from 0 to AppConfig.maxFps. A progress of 0 is shown and exported as 1
        // fps, because both the label below and the click handler apply Math.max(progress, 1).
        seekBar.setMax(AppConfig.maxFps);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OutputActivity.this.txtFps.setText(Math.max(progress, 1) + " fps");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is registered before this call so that the label follows the project's fps.
        // setProgress clamps values above the maximum, so an fps of 60 with a maximum of 30 shows
        // and exports as 30.
        seekBar.setProgress(project.animation.fps);
        editText.setText(project.name);
        btnOutput.setOnClickListener(this);
        // GIF is the default. Both export paths test only for radioButton_gif, so any other
        // checked button means MP4.
        radioGroup.check(R.id.radioButton_gif);
    }

    @Override
    protected void onFlagChanged(boolean isLoading) {

    }

    @Override
    public void onClick(View view) {
        if (!checkBox.isChecked()) {
            // Unticked path: one image per frame, taken from the first entry of that frame's list,
            // so every frame list must hold at least one entry.
            String[] images = new String[project.animation.frames.size()];
            int i = 0;
            for (List<String> data : project.animation.frames) {
                images[i++] = data.get(0);
            }

            FrameSequence frameProvider = new FrameSequence(images);
            int fps = Math.max(seekBar.getProgress(), 1);
            // Punctuation is stripped from the name and an empty result falls back to
            // str_name_not_define; for example "My:Anim?" becomes "MyAnim".
            String name = sanitizeName(editText.getText().toString());
            boolean isToGif = radioGroup.getCheckedRadioButtonId() == R.id.radioButton_gif;
            if (name.trim().length() == 0) {
                name = getString(R.string.str_name_not_define);
            }
            if (isToGif) {
                // Each branch builds its own ProgressBarDialog. The output path is the one
                // BitmapStorage returns for the name plus the format's extension.
                exportGif(fps, frameProvider, new ProgressCallback(new ExportCallback(new ProgressBarDialog(this), 0, 1), this, this), name);
            } else {
                exportMp4(fps, frameProvider, new ProgressCallback(new ExportCallback(new ProgressBarDialog(this), 0, 1), this, this), name);
            }
        } else {
            // Render the frames into the "output" directory first, then encode them
            final ExportCallback callback = new ExportCallback(new ProgressBarDialog(this), 2, 3);
            // One ExportCallback, and so one dialog, is shared by this render step and the encode
            // step started in the Runnable below. Name, fps and format are read inside that
            // Runnable, not at click time.
            FrameRenderer.render(this, "output", project, new ProgressCallback(callback, this, new Runnable() {

                @Override
                public void run() {
                    String name = sanitizeName(editText.getText().toString());
                    if (name.trim().length() == 0) {
                        name = getString(R.string.str_name_not_define);
                    }
                    int fps = Math.max(seekBar.getProgress(), 1);
                    boolean toGif = radioGroup.getCheckedRadioButtonId() == R.id.radioButton_gif;
                    // The frame count comes from the project, and the directory string matches the
                    // "output" passed to render above, so the encoder reads the rendered files.
                    DirectoryFrameProvider frameProvider = new DirectoryFrameProvider(project.animation.frames.size(), "output");
                    if (toGif) {
                        exportGif(fps, frameProvider, new ProgressCallback(callback, OutputActivity.this, OutputActivity.this),
                                name);
                    } else {
                        exportMp4(fps, frameProvider, new ProgressCallback(callback, OutputActivity.this, OutputActivity.this),
                                name);
                    }
                }
            }));
        }
    }

    private void exportGif(int fps, FrameSource frameProvider, LoadCallback callback, String name) {
        GifEncoder.encode(frameProvider, fps, callback, BitmapStorage.getInstance().getUniqueFilePath(name + ".gif"));
    }

    // Strips ASCII and full-width punctuation so the text can be used as a file name
    public String sanitizeName(String name) {
        // The class lists ASCII symbols such as : ? / and . plus full-width punctuation. Letters,
        // digits, spaces, hyphens and underscores are kept, so "a.b/c" becomes "abc".
        String regEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.replaceAll("").trim();
    }

    public void exportMp4(int fps, FrameSource frameProvider, LoadCallback callback, String name) {
        Mp4Encoder.encode(frameProvider, fps, callback, BitmapStorage.getInstance().getUniqueFilePath(name + ".mp4"));
    }

    /**
     * Runnable handed to each encoder's ProgressCallback. It posts a complete_work event with a
     * null value on the default EventBus, then closes the screen.
     */
    @Override
    public void run() {
        EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("complete_work", null));
        finish();
    }
}
