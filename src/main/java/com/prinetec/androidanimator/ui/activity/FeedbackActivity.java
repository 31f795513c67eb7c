/*
 * Feedback form: the user enters a title and content, and submit validates them. It then saves a
 * FeedBack record carrying the device id and app version, and the screen closes only after the
 * save succeeds. The toolbar's home button finishes the activity.
 */
package com.prinetec.androidanimator.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.model.entity.bomb.FeedBack;
import com.prinetec.androidanimator.util.DeviceInfo;

/**
 * 意见反馈页面
 */

public class FeedbackActivity extends AppCompatActivity {

    @BindView(R.id.etxt_title)
    EditText etxtTitle;
    @BindView(R.id.etxt_content)
    EditText etxtContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Must follow setContentView so the bound EditTexts exist.
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed; any other item returns false to the framework.
        boolean r = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                r = true;
                break;
            default:
                break;
        }
        return r;
    }

    @OnClick
    public void submit() {
        String title = etxtTitle.getText().toString();
        // The untrimmed text is checked and cut, so leading spaces count: a 25-character title
        // keeps its first 20.
        if(title.length() > 20) {
            title = title.substring(0, 20);//最大20字符
        }
        String content = etxtContent.getText().toString();
        // Content of only whitespace counts as blank and gets its own hint before the length
        // check.
        if(content.trim().length() == 0) {
            Toast.makeText(this, R.string.str_hint5, Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is checked on the trimmed text, 20 to 200 inclusive: 19 visible characters are
        // rejected, 20 accepted; the untrimmed content is what gets saved.
        if(content.trim().length()<20 || content.trim().length()>200) {
            Toast.makeText(this, R.string.str_hint6, Toast.LENGTH_SHORT).show();
            return;
        }
        String deviceId = DeviceInfo.getDeviceId(this);
        String version = DeviceInfo.getVersionName(this);
        FeedBack feed = new FeedBack(title, deviceId, content, version);
        // On success a toast is shown and the activity finishes; on failure only a toast appears
        // and the screen stays open with the text intact for another try.
        feed.save(new SaveListener<String>() {
            @Override
            public void done(String s, BmobException e) {
                if(e == null) {
                    Toast.makeText(FeedbackActivity.this, R.string.str_hint7, Toast.LENGTH_SHORT).show();
                    FeedbackActivity.this.finish();
                } else {
                    Toast.makeText(FeedbackActivity.this, R.string.str_hint8, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
