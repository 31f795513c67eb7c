/*
 * Hands out a fixed list of frame ids one at a time, as Bitmaps loaded from BitmapStorage, with a
 * cursor that runs from the first entry to the last.
 */
package com.prinetec.androidanimator.model.entity;

import android.graphics.Bitmap;

import com.prinetec.androidanimator.manager.BitmapStorage;

import oyz.com.frames.FrameSource;

public class FrameSequence implements FrameSource {

    private int position;
    private final String[] frames;

    public FrameSequence(String[] frames) {
        this.position = 0;
        this.frames = frames;
    }

    @Override
    public boolean hasNext() {
        return position < getCount();
    }

    @Override
    public int getCount() {
        return frames.length;
    }


    public Bitmap nextBitmap() {
        // The cursor advances after each load. A call past the end throws
        // ArrayIndexOutOfBoundsException, so callers check hasNext first.
        return BitmapStorage.getInstance().loadBitmap(frames[position++]);
    }

    @Override
    public Object next() {
        return nextBitmap();
    }
}
