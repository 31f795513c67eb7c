/*
 * Drawing screen where a TouchView draws with a red, 2-pixel, anti-aliased stroke onto a Canvas
 * over a blank square bitmap. Each time the touch view calls onFrame, that same bitmap is centred
 * and handed to a CommonDrawView for display. The bitmap is shared state: the touch canvas writes
 * into it and drawView reads it. initData creates the bitmap, paint and canvas before the touch
 * view gets them, and drawView runs from onResume until onPause or onDestroy.
 */
package com.prinetec.androidanimator.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.util.BitmapUtil;
import com.prinetec.androidanimator.util.ScreenUtils;
import com.prinetec.androidanimator.ui.view.CommonDrawView;
import com.prinetec.androidanimator.ui.view.TouchView;

import oyz.com.base.ui.BaseActivity;

public class DrawActivity extends BaseActivity implements CommonDrawView.FrameListener {
    @BindView(R.id.touchView)
    TouchView touchView;
    @BindView(R.id.drawView)
    CommonDrawView drawView;
    Bitmap bitmap;
    Paint paint;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_draw;
    }

    @Override
    protected void onFlagChanged(boolean isLoading) {

    }

    @Override
    protected void initView() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void initData() {
        drawView.setSleepTime(200L);
        int[] screenSize = ScreenUtils.getScreenSize(getWindowManager());
        int width = screenSize[0];
        int height = screenSize[1];
        // The side is the shorter screen dimension: on a 1080 x 1920 screen minSize is 1080,
        // giving a 1080 x 1080 bitmap. The *1 and /1 factors leave the values unchanged.
        int minSize = (int) Math.min(width * 1f / 1, height * 1f / 1);
        int bmpWidth = minSize * 1;
        int bmpHeight = minSize * 1;
        bitmap = BitmapUtil.createBlankBitmap(bmpWidth, bmpHeight);

        paint = new Paint();
        paint.setAntiAlias(true);  //设置画笔为抗锯齿
        paint.setStyle(Paint.Style.STROKE);  //设置画笔风格
        paint.setColor(Color.RED);
        paint.setStrokeWidth(2f); //设置画笔粗细
        touchView.setCanvas(new Canvas(bitmap));
        touchView.setPaint(paint);
        touchView.setOnFrameListener(this);
    }

    @Override
    public void onFrame() {
        drawView.centerBitmap();
        // Hands drawView the same bitmap object that the touch canvas draws into.
        drawView.setBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        drawView.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping here as well as in onDestroy halts drawView whenever the screen leaves the
        // foreground; onResume starts it again.
        drawView.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        drawView.start();
    }
}
