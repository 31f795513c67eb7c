/*
 * A plain View redrawn through the default EventBus. start() sets running and registers the view,
 * and stop() clears it and unregisters. run() is not launched by start(): whoever runs it on a
 * thread gets a loop that posts a "refresh" event every sleepTime milliseconds. doAction receives
 * such events on the main thread and invalidates the view. onDraw paints the white background and
 * the bitmap at its offsets only while running is true.
 */
package com.prinetec.androidanimator.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import oyz.com.base.core.NamedValue;

public class CommonDrawView extends View implements Runnable {

    private volatile boolean running;

    private long sleepTime;

    private Paint paint;

    private Bitmap bitmap;

    private int paintColor;

    private int offsetX, offsetY;

    public CommonDrawView(Context context) {
        super(context);
        init();
    }

    public CommonDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommonDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        running = false;
        sleepTime = 0;

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

        paintColor = Color.WHITE;
        paint.setColor(paintColor);

        offsetX = 0;
        offsetY = 0;
    }

    public void requestRedraw() {
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        // Any draw error reaches here through onDraw, which also ends event delivery.
        EventBus.getDefault().unregister(this);
    }

    public void start() {
        if (isRunning()) {
            return;
        }
        running = true;
        // The isRunning check above keeps a second start() from registering twice.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void doAction(NamedValue.SimpleNamedValue<?> actionEvent) {
        // Every registered CommonDrawView reacts to any SimpleNamedValue keyed "refresh" on the
        // default bus, so one running loop redraws all of them.
        if("refresh".equals(actionEvent.key)) {
            requestRedraw();
        }
    }

    public void centerBitmap() {
        if(bitmap ==null)
            return;

        // Example: view 1080 wide, bitmap 400 wide gives offsetX 340. Before layout the width is 0
        // and the offsets come out negative. No redraw is requested here.
        setOffsetX((getWidth() - bitmap.getWidth()) / 2);
        setOffsetY((getHeight() - bitmap.getHeight()) / 2);
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // While stopped, only what super.onDraw painted remains.
            if (isRunning()){
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                if (bitmap != null && !bitmap.isRecycled()) {
                    canvas.drawBitmap(
                            bitmap,
                            offsetX,
                            offsetY,
                            paint
                    );
                }
            }
        } catch (Exception e) {
            Log.e("DRAW", "draw", e);
            // Stopping unregisters the view, so no further refresh events redraw it.
            stop();
        }

    }

    @Override
    public void run() {
        // With sleepTime 0 the loop posts events without any pause.
        while (isRunning()) {
            EventBus.getDefault().post(new NamedValue.SimpleNamedValue<Object>("refresh",null));
            try {
                Thread.sleep(sleepTime);
                // onFrame runs on the loop's thread after each pause.
                if (frameListener != null) {
                    frameListener.onFrame();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // invalidate() here means a new bitmap shows without waiting for a refresh event.
        requestRedraw();
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    public interface FrameListener {

        public void onFrame();

    };

    private FrameListener frameListener;

    public void setOnFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

}
