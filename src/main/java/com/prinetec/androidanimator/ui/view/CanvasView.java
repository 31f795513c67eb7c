/*
 * Draws a layered animation page on a SurfaceView. It keeps one bitmap per layer, an onion-skin
 * bitmap beneath them and an overlay bitmap for the stroke in progress, and a background render
 * loop composites them. surfaceCreated starts the loop, which waits while the state is 3;
 * surfaceChanged then allocates the bitmaps, sets up the gesture transform, moves to state 1 and
 * tells the visitor. On the UI thread, onTouchEvent feeds single-finger input to the stroke
 * tracker and two-finger input to the transform, and on lift draws the stroke into the current
 * layer through the DrawListener. The render thread reads the same tracker, transform, bitmaps and
 * state.
 */
package com.prinetec.androidanimator.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prinetec.androidanimator.R;
import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.model.GestureTransform;
import com.prinetec.androidanimator.model.entity.draw.DrawColor;
import com.prinetec.androidanimator.util.BitmapUtil;

import oyz.com.base.core.StrokeTracker;
import oyz.com.base.drawing.DrawListener;

/**
 * The view is its own Runnable: run() is the body of the render thread that surfaceCreated starts
 * and surfaceDestroyed joins.
 */
public class CanvasView extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {

    /**
     * The host supplies the background color, the current layer index and the transition bitmap,
     * and hears of stroke starts, scale changes, surface readiness and the end of state 4.
     * refreshTransform, setVisable and drawOnionFrame call it without a null check, so it must be
     * set before them.
     */
    public interface CanvasVisitor {
        int getBackgroundColor();

        void onDrawStart();

        void onPagesRendered(Bitmap[] bitmaps);

        void onScaleChanged(float scale);

        void onSurfaceReady();

        int getCurrentPage();

        Bitmap getTransitionBitmap();
    }

    /**
     * Receives the new state first and the old one second; setState calls it only when the value
     * changes, before storing the new value.
     */
    public interface StateListener {
        void onStateChanged(int newState, int oldState);
    }

    private Paint fillPaint;
    private Paint bitmapPaint;
    private Paint strokePaint;
    /**
     * One bitmap per layer, null until surfaceChanged allocates them at AppConfig's screen size;
     * they are drawn in index order, so a higher index lies on top.
     */
    private Bitmap pageBitmaps[];
    /**
     * Holds the preview of the stroke in progress; the render loop draws into it through
     * overlayCanvas, composites it right above the current layer and clears it every state-1
     * frame.
     */
    private Bitmap overlayBitmap;
    /**
     * Drawn under all layers while onion is true; it starts white, and drawOnionFrame or clear
     * repaint it with the background color.
     */
    private Bitmap onionBitmap;
    private CanvasVisitor visitor;
    private Canvas overlayCanvas;
    private StrokeTracker touchTracker;
    /**
     * Set on the screen, overlay and onion canvases so every paint drawn through them gets
     * anti-aliasing and bitmap filtering.
     */
    PaintFlagsDrawFilter drawFilter;
    /**
     * Time at which state 4 was entered; the render loop leaves state 4 once more than 100 ms have
     * passed since then.
     */
    private long stateTime;
    private Thread renderThread;
    private boolean onion;
    // 3: waiting for the surface size, 1: drawing, 4: showing the transition bitmap before the pages are rendered, 5: showing the transition bitmap
    private int state;
    /**
     * Set after a stroke is committed or the current layer is erased; only clear() and setChanged
     * reset it.
     */
    private boolean changed;
    private GestureTransform transform;
    private DrawListener draw;
    private boolean running;
    /**
     * Hides layers only in the live view; renderPages composites every layer regardless.
     */
    private boolean pageVisible[];
    private StateListener stateListener;

    public CanvasView(Context context) {
        super(context);
        init();
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. It reads AppConfig.currentProject.layerCount, so the
     * project must be loaded before the view is inflated. The thread is only created here;
     * surfaceCreated starts it.
     */
    private void init() {
        getHolder().addCallback(this);
        setFocusable(true);
        touchTracker = new StrokeTracker();
        running = true;
        renderThread = new Thread(this);
        // Starting in 3 makes run() block and lets the first surfaceChanged allocate the bitmaps.
        state = 3;
        pageBitmaps = new Bitmap[AppConfig.currentProject.layerCount];
        pageVisible = new boolean[AppConfig.currentProject.layerCount];
        for (int i = 0; i < pageVisible.length; i++) {
            pageVisible[i] = true;
        }
        changed = false;
        transform = new GestureTransform(0.1f, 16.0f, 0.6f);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        onion = true;
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(1);
        // The first argument clears no flags; the second adds anti-aliasing and bitmap filtering
        // to each paint used on that canvas.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Composites every non-null layer, visible or not, at the origin into dBitmap and returns that
     * same bitmap. Without clearBc the layers are drawn over whatever dBitmap already holds. With
     * scaleTransform, the transform's scaleMatrix maps the screen-sized layers into the target,
     * which renderNewBitmap sizes to match.
     */
    public Bitmap renderPages(Bitmap dBitmap, boolean clearBc,
                              boolean scaleTransform) {
        if (clearBc) {
            dBitmap.eraseColor(visitor.getBackgroundColor());
        }
        Canvas canvas = new Canvas(dBitmap);
        if (scaleTransform) {
            canvas.setMatrix(transform.scaleMatrix);
        }
        for (int i = 0; i < pageBitmaps.length; i++) {
            Bitmap bitmap = getPageBitmap(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
        }
        return dBitmap;
    }

    /**
     * Pairs the bitmap size with the matrix choice: rate-sized when scaled, screen-sized when
     * drawn one to one. It then hands off to renderPages.
     */
    public Bitmap renderNewBitmap(boolean clearBc, boolean scaleTransform) {
        Bitmap retBitmap = null;
        if (scaleTransform) {
            retBitmap = BitmapUtil.createBlankBitmap(AppConfig.getRateWidth(),
                    AppConfig.getRateHeight());
        } else {
            retBitmap = BitmapUtil.createBlankBitmap(AppConfig.getScreenWidth(),
                    AppConfig.getScreenHeight());
        }
        return renderPages(retBitmap, clearBc, scaleTransform);
    }

    /**
     * Converts a view coordinate into layer-bitmap coordinates by the inverse of the gesture
     * matrix; values is the source and points the destination, so screenPoint itself is not
     * changed.
     */
    public PointF mapPoint(PointF screenPoint) {
        float points[] = {screenPoint.x, screenPoint.y};
        float values[] = {screenPoint.x, screenPoint.y};
        transform.getInverseMatrix().mapPoints(points, values);
        return new PointF(points[0], points[1]);
    }

    /**
     * Resets zoom and pan, repaints the onion bitmap with the background, erases every allocated
     * layer to transparent and marks the page unchanged. refreshTransform uses the visitor without
     * a null check, so the visitor must be set first.
     */
    public void clear() {
        refreshTransform();
        if (onionBitmap != null && visitor != null) {
            onionBitmap.eraseColor(visitor.getBackgroundColor());
        }
        for (int i = 0, len = pageBitmaps.length; i < len; i++) {
            if (pageBitmaps[i] != null) {
                pageBitmaps[i].eraseColor(Color.TRANSPARENT);
            }
        }
        setChanged(false);
    }

    /**
     * Out-of-range layer indexes are ignored.
     */
    public void setPageVisible(int page, boolean visible) {
        if (page < 0 || page >= pageVisible.length) {
            return;
        }
        pageVisible[page] = visible;
    }

    // 绘制洋葱皮效果
    public void drawOnionFrame(Bitmap next) {
        // onionBitmap is null until surfaceChanged runs, so this needs the surface to be ready.
        onionBitmap.eraseColor(visitor.getBackgroundColor());
        Canvas canvas = new Canvas(onionBitmap);
        Paint paint = new Paint();
        // Alpha 50 of 255 draws next at about a fifth of its opacity over the background fill.
        paint.setAlpha(50);
        paint.setAntiAlias(true);
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(next, 0, 0, paint);
    }

    public boolean isPageVisible(int page) {
        if (page < 0 || page >= pageVisible.length) {
            return false;
        }
        return pageVisible[page];
    }

    /**
     * Returns null for an out-of-range index, and for every index before surfaceChanged has
     * allocated the layers.
     */
    public Bitmap getPageBitmap(int page) {
        if (page < 0 || page >= pageBitmaps.length) {
            return null;
        }
        return pageBitmaps[page];
    }

    /**
     * Polls every 100 ms until the state leaves 3, blocking the calling thread; an interrupt is
     * only logged and the wait goes on.
     */
    public void waitWhileLoading() {
        while (getState() == 3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only clears the flag; the render loop finishes its current frame before it sees the change.
     */
    public void stop() {
        running = false;
    }

    public void start() {
        // Does not start a thread. It must be called before the surface is recreated, or the new
        // render thread exits at once; MainActivity.onResume calls it.
        running = true;
    }

    /**
     * Does nothing when there is no visitor or its current page index is out of range.
     */
    public void clearCurrentBitmap() {
        Bitmap selectedBitmap = getCurBitmap();
        if (selectedBitmap == null) {
            return;
        }
        selectedBitmap.eraseColor(Color.TRANSPARENT);
        changed = true;
    }

    /**
     * Offset that centres the screen-sized page in the view: half the size difference on each
     * axis. A 1080-wide view with a 1000-wide page gives x = 40; a page larger than the view gives
     * a negative offset.
     */
    public PointF getCenterOffset() {
        PointF centerOffset = new PointF();
        centerOffset.x = (getWidth() - AppConfig.getScreenWidth()) / 2f;
        centerOffset.y = (getHeight() - AppConfig.getScreenHeight()) / 2f;
        return centerOffset;
    }

    /**
     * Returns the live array, so writes by callers change what the view draws.
     */
    public Bitmap[] getBitmaps() {
        return pageBitmaps;
    }

    public Bitmap getCurBitmap() {
        if (visitor != null) {
            return getPageBitmap(visitor.getCurrentPage());
        }
        return null;
    }

    public DrawListener getDraw() {
        return draw;
    }

    public int getState() {
        return state;
    }

    /**
     * Also reports the new scale to the visitor, which must be set.
     */
    public void refreshTransform() {
        transform.reset();
        visitor.onScaleChanged(transform.getGestureScale());
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Ignores input unless drawing (state 1) and the transform is within its limits. It always
     * returns true so the view keeps receiving the gesture, and any exception is logged and
     * swallowed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (state != 1
                    || transform.isExceededLimit()) {
                return true;
            }
            final int nCount = event.getPointerCount();
            // getAction is not masked here, so the single-finger checks match only plain
            // ACTION_DOWN and ACTION_UP. The two-finger switch masks it because pointer actions
            // carry the pointer index in the upper bits.
            final int actionMask = event.getAction();
            // 只允许单点绘制和双点手势
            if (nCount == 1
                    && (actionMask == MotionEvent.ACTION_DOWN
                    || touchTracker.hasDown())) {
                // A single finger feeds the tracker only once a down has started a stroke; the
                // inverse matrix converts the points into layer coordinates.
                touchTracker.onTouch(event, transform.getInverseMatrix());
            } else if (nCount == 2) {
                switch (actionMask & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_POINTER_DOWN:
                        float bx = event.getX(0);
                        float by = event.getY(0);
                        float d2x = event.getX(1);
                        float d2y = event.getY(1);
                        // Both pointer positions seed the pinch. Move events update it and report
                        // the new scale to the visitor, and a lift passes true.
                        transform.startGesture(new PointF(bx, by), new PointF(
                                d2x, d2y));
                        break;
                    case MotionEvent.ACTION_MOVE:
                        bx = event.getX(0);
                        by = event.getY(0);
                        d2x = event.getX(1);
                        d2y = event.getY(1);
                        transform.updateGesture(new PointF(bx, by), new PointF(
                                d2x, d2y), false);
                        if (visitor != null) {
                            visitor.onScaleChanged(transform.getGestureScale());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        bx = event.getX(0);
                        by = event.getY(0);
                        d2x = event.getX(1);
                        d2y = event.getY(1);
                        transform.updateGesture(new PointF(bx, by), new PointF(
                                d2x, d2y), true);
                        break;
                }
            }
            // 触摸结束，开始绘制
            if ((actionMask == MotionEvent.ACTION_UP || (touchTracker
                    .hasDown() && nCount != 1)) && visitor != null) {
                // Reached on a lift, or when a second finger joins a stroke in progress, so the
                // partial stroke is committed instead of turning into part of a pinch. The stroke
                // is drawn into the current layer, the page is marked changed and the tracker is
                // reset.
                Bitmap selectedBitmap = getCurBitmap();
                Canvas paintCanvas = new Canvas(selectedBitmap);
                if (visitor != null) {
                    visitor.onDrawStart();
                }
                getDraw().onDrawing(paintCanvas, touchTracker);
                if (!changed) {
                    changed = true;
                }
                touchTracker.reset();
            }
        } catch (Exception e) {
            Log.e("canvas", "e", e);
        }
        return true;
    }

    @Override
    public void run() {
        // Blocks until surfaceChanged leaves state 3, so no frame is drawn before the bitmaps and
        // overlayCanvas exist.
        waitWhileLoading();
        SurfaceHolder holder = getHolder();
        while (isRunning()) {
            Canvas canvas = null;
            try {
                // lockCanvas returns null while the surface is not usable; that frame is skipped
                // and the loop tries again.
                canvas = holder.lockCanvas();
                if (canvas != null && visitor != null) {
                    synchronized (holder) {

                        canvas.setDrawFilter(drawFilter);
                        // Fills the whole surface with the oldlace color, so the area outside the
                        // page shows it in every state.
                        canvas.drawColor(getContext().getResources().getColor(R.color.oldlace));
                        if (transform.isExceededLimit()) {
                            // 异常时 重置状态
                            transform.resetState();
                        }
                        if (state == 1) {
                            // From here the canvas draws in layer coordinates, and the gesture
                            // matrix zooms and pans them onto the screen.
                            canvas.setMatrix(transform.getMatrix());
                            DrawListener draw = getDraw();
                            // The preview goes into the overlay, which is composited only for
                            // tools other than DrawColor; a DrawColor tool is previewed again
                            // below, straight onto the screen canvas.
                            if (touchTracker.hasDown()) {
                                touchTracker.setPaused(true);
                                draw.onPreviewDrawing(overlayCanvas, touchTracker);
                                touchTracker.setPaused(false);
                            }
                            fillPaint.setColor(visitor.getBackgroundColor());
                            canvas.drawRect(0, 0, AppConfig.getScreenWidth(),
                                    AppConfig.getScreenHeight(), fillPaint);
                            if (onion) {
                                canvas.drawBitmap(onionBitmap, 0, 0, null);
                            }
                            // Layers are drawn in index order. The overlay is placed right after
                            // the current layer, so layers above it cover the preview, and it
                            // appears even when the current layer is hidden.
                            for (int i = 0; i < pageBitmaps.length; i++) {
                                Bitmap bitmap = getPageBitmap(i);
                                if (bitmap != null && isPageVisible(i)) {
                                    canvas.drawBitmap(bitmap, 0, 0, null);
                                }
                                if (i == visitor.getCurrentPage()
                                        && touchTracker.hasDown() && !(this.draw instanceof DrawColor)) {
                                    canvas.drawBitmap(overlayBitmap, 0, 0, null);
                                }

                            }
                            // Back to screen coordinates for the DrawColor preview and the border.
                            canvas.setMatrix(null);
                            if (this.draw instanceof DrawColor) {
                                touchTracker.setPaused(true);
                                this.draw.onPreviewDrawing(canvas, touchTracker);
                                touchTracker.setPaused(false);
                            }
                            // Clearing the overlay each frame means the preview is rebuilt from
                            // the tracker on every frame rather than accumulated.
                            overlayCanvas.drawColor(Color.TRANSPARENT,
                                    PorterDuff.Mode.CLEAR);
                            canvas.setMatrix(null);
                            // Draws a one-pixel outline around the whole view in the oldlace
                            // color, in screen coordinates.
                            strokePaint.setColor(getContext().getResources().getColor(R.color.oldlace));
                            canvas.drawRect(0, 0, getWidth(), getHeight(),
                                    strokePaint);
                            try {
                                // Caps state-1 redraws at about ten a second; states 4 and 5 do
                                // not sleep.
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else if (state == 4) {
                            // State 4 draws the transition bitmap offset by the transform pivot. A
                            // bitmap whose width differs from the screen width is drawn through
                            // canvasMatrix instead, which replaces that offset.
                            Bitmap transitionBitmap = visitor.getTransitionBitmap();
                            if (transitionBitmap != null) {
                                canvas.translate(transform.pivot.x, transform.pivot.y);
                                canvas.drawRect(0, 0, AppConfig.getScreenWidth(),
                                        AppConfig.getScreenHeight(), fillPaint);
                                if (transitionBitmap.getWidth() != AppConfig.getScreenWidth()) {
                                    canvas.setMatrix(transform.canvasMatrix);
                                }
                                canvas.drawBitmap(transitionBitmap, 0, 0,
                                        bitmapPaint);
                            }
                            // After more than 100 ms in state 4, the visitor gets the live layer
                            // array on this render thread, and drawing resumes in state 1.
                            if (System.currentTimeMillis() - stateTime > 100) {
                                visitor.onPagesRendered(getBitmaps());
                                setState(1);
                            }
                        } else if (state == 5) {
                            // State 5 draws the transition bitmap under the gesture matrix and,
                            // unlike state 4, never ends by itself; another caller must set the
                            // state.
                            Bitmap transitionBitmap = visitor.getTransitionBitmap();
                            if (transitionBitmap != null) {
                                canvas.setMatrix(transform.getMatrix());
                                canvas.drawRect(0, 0, AppConfig.getScreenWidth(),
                                        AppConfig.getScreenHeight(), fillPaint);
                                if (transitionBitmap.getWidth() != AppConfig.getScreenWidth()) {
                                    canvas.setMatrix(transform.canvasMatrix);
                                }
                                canvas.drawBitmap(transitionBitmap, 0, 0,
                                        bitmapPaint);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failing frame is logged with the state in the tag, and the loop continues.
                Log.e("canvasRun:" + state, "", e);
            } finally {
                // The locked canvas is posted even when the frame threw, so the surface is never
                // left locked.
                if (canvas != null && holder != null) {
                    try {
                        holder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("CanvasView", "", e);
                    }

                }
            }
        }
    }

    public void setCanvasViewVisitor(CanvasVisitor v) {
        visitor = v;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setDraw(DrawListener draw) {
        this.draw = draw;
    }

    public void setOnion(boolean enable) {
        this.onion = enable;
    }

    /**
     * While loading (state 3), every request except 1 is dropped, so setState(4) before the
     * surface is ready has no effect. The listener hears only real changes, before the field is
     * updated. Entering 4, even from 4, restarts the 100 ms timer.
     */
    public synchronized void setState(int state) {
        if (this.state == 3 && state != 1) {
            return;
        }
        Log.i("info", "状态:" + getState() + "," + state);
        if (state != this.state && stateListener != null) {
            stateListener.onStateChanged(state, this.state);
        }
        this.state = state;
        if (state == 4) {
            stateTime = System.currentTimeMillis();
        }
    }

    /**
     * Shows or hides the visitor's current layer; the visitor must be set.
     */
    public void setVisable(boolean visible) {
        setPageVisible(visitor.getCurrentPage(), visible);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("info", "surfaceChanged:" + width + "," + height + ",state:"
                + getState());
        // Only the first size change during loading sets things up; later calls, such as after a
        // resize, leave the bitmaps at their first size.
        if (getState() == 3) {
            Log.i("info", "setsize:" + width + "," + height);
            // The page size is read back from AppConfig after storing width and height, and every
            // bitmap uses that size.
            AppConfig.setScreenSize(width, height);
            int screenWidth = AppConfig.getScreenWidth();
            int screenHeight = AppConfig.getScreenHeight();
            overlayBitmap = BitmapUtil.createBlankBitmap(screenWidth,
                    screenHeight);
            onionBitmap = BitmapUtil.createBlankBitmap(screenWidth,
                    screenHeight);
            for (int i = 0; i < pageBitmaps.length; i++) {
                pageBitmaps[i] = BitmapUtil.createBlankBitmap(screenWidth,
                        screenHeight);
            }
            // The onion bitmap starts white, not with the background color.
            onionBitmap.eraseColor(Color.WHITE);
            overlayCanvas = new Canvas(overlayBitmap);
            overlayCanvas.setDrawFilter(drawFilter);
            float scaleX = (float) AppConfig.getScreenWidth()
                    / AppConfig.getRateWidth();
            float scaleY = (float) AppConfig.getRateWidth()
                    / AppConfig.getScreenWidth();
            // Scale factors from AppConfig's screen and rate widths, plus the centring offset, go
            // into the transform before refreshTransform reports the scale.
            transform.applyScale(scaleX, scaleY, getCenterOffset());
            refreshTransform();
            // Moving to state 1 releases the render thread from waitWhileLoading and enables touch
            // input.
            setState(1);
            if (visitor != null) {
                visitor.onSurfaceReady();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The first surface uses the thread made in init; after surfaceDestroyed has nulled it,
        // each new surface gets a new thread.
        if (renderThread == null) {
            renderThread = new Thread(this);
        }
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            // Joining makes sure the render thread has stopped drawing before the surface goes
            // away; running stays false until start() is called.
            stop();
            renderThread.join();
            renderThread = null;
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

}
