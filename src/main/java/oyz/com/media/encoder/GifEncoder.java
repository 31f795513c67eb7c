/*
 * Hooks a GIF writer into EncodeRunner. open creates a buffered file stream and a Square
 * gifencoder sized from the first frame, with a fixed per-frame delay. write copies each Bitmap's
 * ARGB pixels into an int array the encoder takes. close finishes the GIF and then closes the
 * stream.
 */
package oyz.com.media.encoder;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import oyz.com.frames.FrameSource;
import oyz.com.task.callback.LoadCallback;

/**
 * Writes the frames as a looping GIF, each shown 1/fps of a second.
 */
public class GifEncoder {
    public static void encode(FrameSource frames, int fps, LoadCallback callback, String path) {
        EncodeRunner.start(frames, fps, callback, path, new EncodeRunner.Writer() {
            private OutputStream out;
            private com.squareup.gifencoder.GifEncoder encoder;
            private ImageOptions options;

            @Override
            public void open(String path, int width, int height, int fps) throws Exception {
                out = new BufferedOutputStream(new FileOutputStream(path));
                // The last argument is the loop count, and 0 means loop forever under the GIF
                // looping convention.
                encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
                // The delay is whole milliseconds by integer division: 12 fps gives 1000 / 12 = 83
                // ms. fps is at least 1 here, so this cannot divide by zero.
                options = new ImageOptions().setDelay(1000 / fps, TimeUnit.MILLISECONDS);
            }

            @Override
            public void write(Bitmap frame) throws Exception {
                // A new array is made for each frame, sized to that frame, and read row by row
                // with a stride equal to its width.
                int[] rgb = new int[frame.getWidth() * frame.getHeight()];
                frame.getPixels(rgb, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                encoder.addImage(rgb, frame.getWidth(), options);
            }

            @Override
            public void close() throws Exception {
                encoder.finishEncoding();
                out.close();
            }
        });
    }
}
