/*
 * Renders a project's animation to numbered PNG files on a background thread and reports to a
 * LoadCallback on the main thread. render calls onStart at once, on the caller's thread. It then
 * posts one onProgress per frame written, and onFinish after the last. Any exception stops the
 * loop and posts onError instead, and frames already written stay on disk.
 */
package com.prinetec.androidanimator.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import oyz.com.base.common.Project;
import oyz.com.task.callback.LoadCallback;

/**
 * Draws each frame of the current work anew from its layers, on the work's background at its rate
 * size, into PNG files 0.png, 1.png ... of a folder in the private folder. The work runs off the
 * main thread; the callback hears on it, with progress as a decimal percentage.
 */
public class FrameRenderer {
    public static void render(Context context, final String dirName, final Project project, final LoadCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BitmapStorage storage = BitmapStorage.getInstance();
                    File dir = new File(storage.getPrivateDir(), dirName);
                    // Makes the folder and any missing parents. If that fails, opening the first
                    // file throws and the onError path runs.
                    dir.mkdirs();
                    List<List<String>> frames = project.animation.frames;
                    Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                    for (int i = 0; i < frames.size(); i++) {
                        Bitmap frame = BitmapUtil.createBlankBitmap(AppConfig.getRateWidth(), AppConfig.getRateHeight());
                        // The size comes from AppConfig's rate dimensions and the background from
                        // AppConfig.currentProject, not from the project argument. A null
                        // currentProject therefore ends in onError.
                        frame.eraseColor(AppConfig.currentProject.getBackgroundColor());
                        Canvas canvas = new Canvas(frame);
                        List<String> layers = frames.get(i);
                        // Layer 0 of each frame is skipped. Layers 1 onward are drawn in list
                        // order, later ones on top, and null entries are passed over.
                        for (int j = 1; j < layers.size(); j++) {
                            if (layers.get(j) != null) {
                                // Each saved layer is stretched over the full frame, whatever its
                                // own size.
                                canvas.drawBitmap(storage.loadSavedBitmap(layers.get(j)), null,
                                        new Rect(0, 0, frame.getWidth(), frame.getHeight()), paint);
                            }
                        }
                        try (FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"))) {
                            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        // Integer percentage of frames done. Index 2 of 4 frames gives (3*100)/4 =
                        // 75, and the last frame always gives n*100/n = 100.
                        final String percent = String.valueOf((i + 1) * 100 / frames.size());
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                    // With an empty frame list no progress is posted, only onFinish.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    // A null exception message is passed on as the text "null" by String.valueOf.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        }).start();
    }
}
