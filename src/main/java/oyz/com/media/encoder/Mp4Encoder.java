/*
 * Hooks an H.264 MP4 writer into EncodeRunner through jcodec's SequenceEncoder. open allocates one
 * RGB Picture and one ARGB buffer, both with even sides. write reuses them for every frame: it
 * overwrites them in place and then passes the picture to encodeNativeFrame.
 */
package oyz.com.media.encoder;

import android.graphics.Bitmap;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.File;

import oyz.com.frames.FrameSource;
import oyz.com.task.callback.LoadCallback;

/**
 * Writes the frames as an H.264 MP4 at fps frames a second. H.264 takes even sides, so an odd
 * last row or column is left out.
 */
public class Mp4Encoder {
    public static void encode(FrameSource frames, int fps, LoadCallback callback, String path) {
        EncodeRunner.start(frames, fps, callback, path, new EncodeRunner.Writer() {
            private SequenceEncoder encoder;
            private Picture picture;
            private int[] argb;

            @Override
            public void open(String path, int width, int height, int fps) throws Exception {
                encoder = SequenceEncoder.createSequenceEncoder(new File(path), fps);
                // Clearing bit 0 rounds each side down to even: a 101x75 first frame gives a
                // 100x74 picture.
                picture = Picture.create(width & ~1, height & ~1, ColorSpace.RGB);
                argb = new int[picture.getWidth() * picture.getHeight()];
            }

            @Override
            public void write(Bitmap frame) throws Exception {
                int w = picture.getWidth();
                // Only the picture-sized top-left region is read, with stride w, so a bitmap's odd
                // last row or column is skipped.
                frame.getPixels(argb, 0, w, 0, 0, w, picture.getHeight());
                byte[] rgb = picture.getPlaneData(0);
                // jcodec keeps samples as signed bytes, shifted down by 128
                for (int i = 0; i < argb.length; i++) {
                    // The samples are interleaved R, G, B at index 3*i. For example, a red of 200
                    // is stored as 72, and 0 is stored as -128.
                    rgb[3 * i] = (byte) (((argb[i] >> 16) & 0xff) - 128);
                    rgb[3 * i + 1] = (byte) (((argb[i] >> 8) & 0xff) - 128);
                    rgb[3 * i + 2] = (byte) ((argb[i] & 0xff) - 128);
                }
                encoder.encodeNativeFrame(picture);
            }

            @Override
            public void close() throws Exception {
                encoder.finish();
            }
        });
    }
}
