/*
 * Start screen with five buttons. Two buttons create a default work in landscape or portrait, put
 * it in the static AppConfig.currentProject and then start MainActivity, so the project is set
 * before the editor opens. A third button wipes every stored work through WorkDatabase, a fourth
 * shows the create-work dialog, and the fifth closes this screen.
 */
package com.prinetec.androidanimator.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.prinetec.androidanimator.MainActivity;
import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.ProjectInfo;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.ui.dialog.CreateWorkDialog;

import java.io.IOException;

@Deprecated
public class PreActivity extends AppCompatActivity implements View.OnClickListener {
    CreateWorkDialog workDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pre);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
        findViewById(R.id.button3).setOnClickListener(this);
        findViewById(R.id.button4).setOnClickListener(this);
        findViewById(R.id.button5).setOnClickListener(this);
        // Created once here and reused on every button4 press.
        workDialog = new CreateWorkDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /** A new work in the given orientation, with the other settings at their defaults. */
    private static ProjectInfo newWork(int orientation) {
        ProjectInfo.ProjectInfoBuilder builder = new ProjectInfo.ProjectInfoBuilder();
        builder.screenOrientation = orientation;
        return builder.build();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.button1:
                AppConfig.currentProject = newWork(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.button2:
                AppConfig.currentProject = newWork(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.button3:
                // Clears stored works; it works on its own and needs no open project.
                Log.i("info", "begin clear table");
                //清除历史数据
                try {
                    // A failed init is only printed, and clearing still goes ahead.
                    AppConfig.init(this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                WorkDatabase cacheManager = WorkDatabase.getInstance();
                // getInstance may return null, so clearAll runs only when an instance exists.
                if (cacheManager != null) {
                    cacheManager.clearAll();
                }
                // Released after clearing, so the singleton is not held open past this action.
                WorkDatabase.release();
                Log.i("info", "end clear table");
                break;
            case R.id.button4:
                workDialog.show();
                break;
            case R.id.button5:
                finish();
                break;
        }
    }
}
