package com.prinetec.androidanimator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView: a surface of the given size, backed by a bitmap that holds
 * what the view last posted; frames are drawn into a back buffer, so a reader sees whole frames.
 */
@Implements(SurfaceView.class)
public class SurfaceHost extends ShadowSurfaceView {
    public Bitmap screen;
    private Bitmap back;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            return back == null ? null : new Canvas(back);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            new Canvas(screen).drawBitmap(back, 0, 0, null);
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static SurfaceHost of(SurfaceView view) {
        return (SurfaceHost) Shadow.extract(view);
    }

    public void create(int width, int height) {
        screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        back = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(0, width, height);
    }

    public void destroy() {
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
    }
}
