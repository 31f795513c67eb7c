/*
 * Runs a frame-by-frame encoding on a new background thread and passes its outcome to a
 * LoadCallback through a Handler on the main looper. The caller's Writer is opened from the first
 * frame's size, fed each frame in order, and closed once the source runs dry. Any exception, or a
 * source with no frames, ends in one onError post instead of onMessage and onFinish.
 */
package oyz.com.media.encoder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import oyz.com.frames.FrameSource;
import oyz.com.task.callback.LoadCallback;

/**
 * Runs one encoding off the main thread and reports it on the main thread: onStart, onProgress
 * with the percentage done as a decimal string, onMessage with the written path, then onFinish; or
 * onError with the failure's message.
 */
class EncodeRunner {
    /**
     * This is the output format the runner drives, always on the worker thread. open is called
     * once before the first write, with the first frame's size. write is called once per frame, in
     * source order. close is called once, after the last frame.
     */
    interface Writer {
        void open(String path, int width, int height, int fps) throws Exception;

        void write(Bitmap frame) throws Exception;

        void close() throws Exception;
    }

    /**
     * onStart runs at once on the calling thread, before the worker starts. Every later callback
     * arrives through the main-looper handler.
     */
    static void start(final FrameSource frames, final int fps, final LoadCallback callback,
                      final String path, final Writer writer) {
        final Handler handler = new Handler(Looper.getMainLooper());
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = frames.getCount();
                    int done = 0;
                    while (frames.hasNext()) {
                        Bitmap frame = (Bitmap) frames.next();
                        if (done == 0) {
                            // An fps below 1 is raised to 1, so writers can divide by it. The
                            // output is sized from this first frame alone.
                            writer.open(path, frame.getWidth(), frame.getHeight(), Math.max(fps, 1));
                        }
                        writer.write(frame);
                        // This is an integer percentage: 3 of 8 frames gives 300 / 8 = 37. It is
                        // captured in a final string because the post runs later on the main
                        // thread.
                        final String percent = String.valueOf(++done * 100 / count);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(percent);
                            }
                        });
                    }
                    // An empty source never opened the writer, so it is reported as an error
                    // instead of being closed.
                    if (done == 0) {
                        throw new IllegalStateException("no frames");
                    }
                    writer.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onMessage(path);
                            callback.onFinish();
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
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
