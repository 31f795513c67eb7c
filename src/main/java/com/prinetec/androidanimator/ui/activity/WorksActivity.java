/*
 * Home screen that shows works through a WorksAdapter in a two-column staggered grid. It talks to
 * the adapter and the dialogs over the default EventBus with keyed NamedValue events. Incoming
 * keys open the create dialog, start the editor with a chosen project, play a work through a
 * FileProvider URI, or enter selection mode. Selection mode swaps the toolbar menu, is left with
 * Back, and posts state events to the other subscribers. This activity and its adapter are
 * registered on the bus in onCreate and unregistered in onDestroy.
 */
package com.prinetec.androidanimator.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.bmob.v3.Bmob;

import com.prinetec.androidanimator.MainActivity;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.adapter.WorksAdapter;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.ui.dialog.CreateWorkDialog;
import com.prinetec.androidanimator.ui.dialog.WorkCatchDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.IOException;

import oyz.com.base.core.Marker;
import oyz.com.base.core.NamedValue;

/**
 * 首页: the exported works in a grid, the drafts and a new work.
 */
public class WorksActivity extends AppCompatActivity {
    private WorksAdapter adapter;
    /**
     * True while items are being picked. It decides which menu items show and what Back does.
     */
    private boolean selectionMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failing init is only printed, and the screen is set up anyway.
            AppConfig.init(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        setContentView(R.layout.activity_works);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        RecyclerView worksView = findViewById(R.id.worksView);
        worksView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new WorksAdapter();
        worksView.setAdapter(adapter);
        // The adapter and this activity stay registered until onDestroy.
        EventBus.getDefault().register(adapter);
        EventBus.getDefault().register(this);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If any work is stored, a WorkCatchDialog opens; otherwise a CreateWorkDialog
                // opens.
                if (WorkDatabase.getInstance().getWorkCount() > 0) {
                    new WorkCatchDialog(WorksActivity.this).show();
                } else {
                    new CreateWorkDialog(WorksActivity.this).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the front, it posts complete_work with a null value.
        EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("complete_work", null));
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops the bus from delivering events to this finishing activity or
        // its adapter.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(adapter);
        // Recycles the rows still shown, which takes their holders off the bus.
        ((RecyclerView) findViewById(R.id.worksView)).setAdapter(null);
        super.onDestroy();
    }

    /**
     * Runs on the main thread whatever thread posted. Keys other than these four are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NamedValue.SimpleNamedValue<?> e) {
        if ("create_work".equals(e.key)) {
            new CreateWorkDialog(this).show();
        } else if ("create_activity".equals(e.key)) {
            // The value must be a ProjectInfo. It becomes the global current project in AppConfig,
            // where other code such as FrameRenderer reads it.
            AppConfig.currentProject = (ProjectInfo) e.value;
            startActivity(new Intent(this, MainActivity.class));
        } else if ("play".equals(e.key)) {
            Marker work = (Marker) e.value;
            // The authority is the package name plus ".fileProvider". It must match a declared
            // provider, or getUriForFile throws.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(work.getPath()));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Type "gif" opens as image/gif, and any other type is handed over as video/mp4.
            intent.setDataAndType(uri, "gif".equals(work.getType()) ? "image/gif" : "video/mp4");
            // Without this grant the viewing app could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else if ("state_change".equals(e.key)) {
            setSelectionMode(true);
        }
    }

    private void setSelectionMode(boolean on) {
        selectionMode = on;
        // Tells subscribers the new mode as 1 for on and 0 for off.
        EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("state_changed", on ? 1 : 0));
        if (!on) {
            // Only leaving selection mode also posts state_clear.
            EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("state_clear", null));
        }
        // Rebuilds the menu so that onCreateOptionsMenu applies the new mode.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_works, menu);
        // Delete and copy show only in selection mode, and settings and feedback only outside it.
        menu.findItem(R.id.action_delete).setVisible(selectionMode);
        menu.findItem(R.id.action_copy).setVisible(selectionMode);
        menu.findItem(R.id.action_settings).setVisible(!selectionMode);
        menu.findItem(R.id.action_feedback).setVisible(!selectionMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The deletion is not done here. The event carries this activity as its value to
            // whichever subscriber acts on it, and copy works the same way.
            EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("item_removed", this));
            return true;
        } else if (item.getItemId() == R.id.action_copy) {
            EventBus.getDefault().post(new NamedValue.SimpleNamedValue<>("output_items", this));
            return true;
        } else if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.action_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode. Only outside selection mode does it close the screen.
        if (selectionMode) {
            setSelectionMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
