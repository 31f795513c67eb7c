/*
 * Hands out the frame pictures of one folder under the private folder, in order, as decoded
 * bitmaps. hasNext and getCount go by the count given to the constructor, and each next reads the
 * following numbered PNG.
 */
package com.prinetec.androidanimator.model.entity;

import android.graphics.BitmapFactory;

import com.prinetec.androidanimator.manager.BitmapStorage;

import java.io.File;

import oyz.com.frames.FrameSource;

/**
 * Yields the pictures 0.png, 1.png ... that FrameRenderer wrote to a folder of the private folder.
 */
public class DirectoryFrameProvider implements FrameSource {
    private final int count;
    private final File dir;
    private int position;

    public DirectoryFrameProvider(int count, String dirName) {
        this.count = count;
        this.dir = new File(BitmapStorage.getInstance().getPrivateDir(), dirName);
    }

    @Override
    public boolean hasNext() {
        return position < count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object next() {
        // The post-increment reads the file for the current position and then advances. A missing
        // or unreadable file decodes to null, and so does a call past count.
        return BitmapFactory.decodeFile(new File(dir, (position++) + ".png").getAbsolutePath());
    }
}
