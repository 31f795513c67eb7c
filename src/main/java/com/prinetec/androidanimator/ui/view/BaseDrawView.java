/*
 * Each frame drawn by drawFrame fills the whole surface with the background colour, then draws the
 * bitmap centred in the view and shifted by offsetX and offsetY. The setters only replace fields
 * that the drawing thread reads on its next frame. sleepTime controls both the pause between
 * frames and the frame callback: at 0 frames run back to back and onFrame never fires.
 * surfaceChanged passes the new size to the resize listener, and surfaceDestroyed ends the loop;
 * the surface's creation does not start drawing, so callers must call start() themselves.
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
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * SurfaceView painted from its own thread: start launches run(), which keeps drawing frames until
 * stop() or surface destruction.
 */
public class BaseDrawView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

    /**
     * Volatile, so a stop() from the UI thread is seen by the drawing thread's loop check.
     */
    private volatile boolean running;

    private SurfaceHolder holder;

    /**
     * Milliseconds between frames; 0 means no pause and no onFrame calls.
     */
    private long sleepTime;

    private Paint paint;

    /**
     * Drawn on every frame as long as it is not recycled; the reference is held as given.
     */
    private Bitmap bitmap;

    private int bgColor;

    private int offsetX, offsetY;

    public interface FrameListener {

        public void onFrame();

    };

    private FrameListener frameListener;

    public interface ResizeListener {

        public void onResize(int width, int height);

    };

    private ResizeListener resizeListener;

    public BaseDrawView(Context context) {
        super(context);
        init();
    }

    public BaseDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseDrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * One paint serves both the background fill and the bitmap draw, so its colour is always the
     * background colour.
     */
    private void init() {
        running = false;
        holder = getHolder();
        holder.addCallback(this);
        sleepTime = 0;

        setFocusable(true);
        setFocusableInTouchMode(true);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);

        bgColor = Color.WHITE;
        paint.setColor(bgColor);

        offsetX = 0;
        offsetY = 0;
    }

    private void drawFrame() {
        Canvas canvas = null;
        try {
            // lockCanvas returns null while no surface is available, and then the frame is
            // skipped.
            canvas = holder.lockCanvas();
            if (canvas != null) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);

                if (bitmap != null && !bitmap.isRecycled()) {
                    // Example: view 1080 wide, bitmap 400 wide, offsetX 0 gives left (1080-400)/2
                    // = 340; a bitmap wider than the view gets a negative left and is cut on both
                    // sides.
                    canvas.drawBitmap(
                        bitmap,
                        offsetX + (getWidth() - bitmap.getWidth()) / 2,
                        offsetY + (getHeight() - bitmap.getHeight()) / 2,
                        paint
                    );
                }
            }
        } catch (Exception e) {
            Log.e("PLAY", "draw", e);
        } finally {
            try {
                // Posting is skipped once the surface is gone, since unlocking on a destroyed
                // surface fails.
                if (canvas != null
                    && holder != null
                    && holder.getSurface() != null
                    && holder.getSurface().isValid())
                {
                    holder.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                Log.e("PLAY", "unlock canvas", e);
                // A failed unlock ends the loop after this frame.
                stop();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    public void start() {
        // A second start() while running returns here, so only one drawing thread is launched per
        // run.
        if (isRunning()) {
            return;
        }
        // The flag is set before the thread starts so run()'s first loop check sees true.
        running = true;
        (new Thread(this)).start();
    }

    @Override
    public void run() {
        while (isRunning()) {
            drawFrame();

            // onFrame runs on the drawing thread, once after each pause.
            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                    if (frameListener != null) {
                        frameListener.onFrame();
                    }
                } catch (InterruptedException e) {
                    // An interrupt is only printed; the loop keeps going while running is true.
                    e.printStackTrace();
                }
            }
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        paint.setColor(bgColor);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    public void setOnFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setOnResizeListener(ResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        if (resizeListener != null) {
            // Reports the new surface size in pixels to the listener, if one is set.
            resizeListener.onResize(width, height);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The drawing thread leaves its loop after the frame it is on.
        stop();
    }

}
