/*
 * Splash screen that opens WorksActivity 3 seconds after creation through a one-shot Timer, with
 * FLAG_ACTIVITY_CLEAR_TOP on the intent. The timer is created in onCreate and cancelled in
 * onDestroy.
 */
package com.prinetec.androidanimator.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.prinetec.androidanimator.R;

import java.util.Timer;
import java.util.TimerTask;

public class WelcomActivity extends AppCompatActivity {

    private Timer splashTimer;
    private TimerTask splashTask;

    private void startSplashTimer() {
        splashTimer = new Timer();
        splashTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomActivity.this, WorksActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        };
        // 3s
        splashTimer.schedule(splashTask, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcom);
        startSplashTimer();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its time opens nothing.
        splashTimer.cancel();
        super.onDestroy();
    }
}
