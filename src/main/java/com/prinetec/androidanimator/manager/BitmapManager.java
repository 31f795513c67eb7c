/*
 * Stores the current project's frame and asset bitmaps. Newly written bitmaps sit in bitmapMap
 * under "bk_" or "BMP_" keys until the single background worker has encoded them to PNG and
 * written them to the work database, so reads made during a write still see the newest image.
 * loadBitmap checks that pending map first, then the memory cache, then the database, and falls
 * back to a blank canvas filled with the project background. Ids starting with "copy_" are never
 * written and are loaded without that prefix.
 */
package com.prinetec.androidanimator.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.storage.FileUtil;
import com.prinetec.androidanimator.util.BitmapUtil;

import oyz.com.base.core.IdGenerator;
import oyz.com.base.core.Marker;

//单例模式 静态内存
public class BitmapManager extends BitmapStorage {

    /**
     * The queue is unbounded, so the pool never grows beyond its 1 core thread. Writes land in the
     * order they were asked for.
     */
    private ThreadPoolExecutor executor =
            new ThreadPoolExecutor(1, 20, 40, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), new ThreadPoolExecutor.AbortPolicy());

    /**
     * The base constructor registers this object as the shared instance, so createInstance need
     * not keep the reference.
     */
    protected BitmapManager(final Context context) {
        super(context);
    }

    /**
     * Each call builds a new manager on the application context, which becomes the object
     * getInstance returns.
     */
    public static BitmapStorage createInstance(final Context context) {
        new BitmapManager(context.getApplicationContext());
        return getInstance();
    }

    @Override
    public Bitmap loadBitmap(String id) {
        // replace removes every occurrence, not just the prefix: "copy_a_copy_b" becomes "a_b".
        if (id.startsWith("copy_")) {
            id = id.replace("copy_", "");
        }
        // A bitmap still waiting to be written wins over the cache and is re-cached, so later
        // cache hits also see it.
        Bitmap bitmap = bitmapMap.get("bk_" + id);
        if (bitmap != null) {

            cacheBitmap(id, bitmap);

        } else {
            bitmap = memoryCache.getBitmap(id);
            if (bitmap == null) {
                // The blank canvas is cached before the stored image is drawn into it; drawing
                // mutates the same object, so the cached entry ends up holding the loaded content.
                bitmap = BitmapUtil.createBlankBitmap(AppConfig.getRateWidth(), AppConfig.getRateHeight());
                bitmap.eraseColor(AppConfig.currentProject.getBackgroundColor());
                cacheBitmap(id, bitmap);
                byte[] bytes = database.getWorkData(getProjectDir(), id);
                if (bytes != null) {

                    // Without stored bytes, the id yields the background-coloured blank.
                    BitmapUtil.drawScaled(bitmap, BitmapUtil.decodeBytes(bytes));
                }
            }
        }
        return bitmap;
    }

    @Override
    public String createColorBitmap(final int color) {
        // Each call makes a new id. The filled bitmap is cached and queued as work data, and the
        // id is returned before the write completes.
        String uuid = IdGenerator.generateId();
        Bitmap bitmap = BitmapUtil.createBlankBitmap(AppConfig.getRateWidth(), AppConfig.getRateHeight());
        bitmap.eraseColor(color);
        cacheBitmap(uuid, bitmap);
        insertBitmap(uuid, bitmap);
        return uuid;
    }

    @Override
    public void importFile(final File file) {
        if (file == null || !file.exists()) {
            return;
        }
        String filePath = getDownloadDir();
        String filename = file.getName();
        FileUtil.copyFile(file, new File(filePath));
        addToGallery(filePath, filename);
    }

    @Override
    public void saveBitmap(final String id, final Bitmap bitmap) {
        // The pending entry is put before the write is queued, so a loadBitmap that runs before
        // the write finishes returns this bitmap instead of older database data.
        if (bitmap != null && !id.startsWith("copy_")) {
            bitmapMap.put("bk_" + id, bitmap);
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    byte[] bytes = BitmapUtil.toPngBytes(bitmap);
                    database.putWorkContent(getProjectDir(), id, bytes);
                    // The entry is removed only after the database holds the bytes; removePending
                    // keeps a newer bitmap queued under the same key.
                    removePending("bk_" + id, bitmap);
                    Log.i("info", "[MyBitmapManager]:save " + id);
                }

            });
        }
    }

    @Override
    public void saveWork(final String previewPath, final String config) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.saveWork(previewPath, config);
            }
        });
    }

    @Override
    public void saveBytes(final String id, final byte[] data) {
        if (data != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    database.putResource(getProjectDir(), id, data);
                }
            });
        }
    }

    @Override
    public void deleteBitmaps(final String[] keys) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The first key also removes the work data, and every non-null key then removes
                // its asset; keys must hold at least one element, or the worker thread throws
                // ArrayIndexOutOfBoundsException.
                database.deleteWorkDataById(getProjectDir(), keys[0]);
                for (int i = 0; i < keys.length; i++) {
                    if (keys[i] != null) {
                        database.deleteAssetById(getProjectDir(), keys[i]);

                    }
                }
            }
        });
    }

    @Override
    public void storeBytes(final String id, final byte[] data) {
        if (data != null) {
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    database.updateResource(getProjectDir(), id, data);
                }

            });
        }
    }


    @Override
    public byte[] loadBytes(final String id) {
        // Reads on the caller's thread, so bytes still queued by saveBytes or storeBytes may not
        // be visible yet.
        return database.getResource(getProjectDir(), id);
    }

    @Override
    public List<Marker> listItems() {
        Marker.resetIdCounter();
        File[] files = getMediaFiles();
        if (files == null) {
            files = new File[]{};
        }
        //根据datamodified进行排序
        Arrays.sort(files, new Comparator() {

            public int compareFiles(File obj1, File obj2) {
                // Newest files come first: comparing files with times 100 and 200 gives
                // signum(200-100) = 1, which places the 200 file first; signum keeps the long
                // difference from being cast to int.
                long mod = obj2.lastModified() - obj1.lastModified();
                return Long.signum(mod);
            }

            @Override
            public int compare(Object o1, Object o2) {
                //自定义排序的策略   相反的顺序，属于从大到小
                return compareFiles((File) o1, (File) o2);
            }
        });
        List<Marker> markers = new ArrayList<>();
        for (File file : files) {
            Marker.MarkerBuilder builder = new Marker.MarkerBuilder();
            String abspath = file.getAbsolutePath();
            builder.setPath(abspath);
            // Name is taken before the first dot and type after the last, e.g. "clip.v2.mp4" gives
            // name "clip" and type "mp4".
            String fullname = abspath.substring(abspath.lastIndexOf('/') + 1);
            String[] fnames = fullname.split("\\.");
            builder.setNameAndType(fnames[0],fnames[fnames.length - 1]);
            int[] size = BitmapUtil.getImageSize(abspath);
            builder.setWidth(size[0]);
            builder.setHeight(size[1]);
            markers.add(builder.build());
        }
        return markers;
    }


    @Override
    public void deleteItem(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.deleteResourceById(getProjectDir(), id);
            }
        });
    }

    @Override
    public void saveFileBitmap(final String id, final Bitmap bitmap) {
        if (bitmap != null && !id.startsWith("copy_")) {
            // Assets use a separate "BMP_" pending key, so a frame and an asset with the same id
            // never replace each other's pending entry.
            bitmapMap.put("BMP_" + id, bitmap);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = BitmapUtil.toPngBytes(bitmap);
                    database.putAsset(getProjectDir(), id, bytes);
                    Log.i("info", "[MyBitmapManager]:saveOrUpdatePATH_BMP " + id);
                    removePending("BMP_" + id, bitmap);
                }

            });
        }
    }

    @Override
    public int count() {
        int count = 0;
        File file = new File(getPrivateDir());
        if (file.exists()) {
            try {
                // list returns null when the directory can't be read; the resulting
                // NullPointerException is caught and the count stays 0.
                count = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                        return s.endsWith(".gif") || s.endsWith(".mp4");
                    }
                }).length;
            } catch (Exception e) {
                Log.e("MyBitmapManager", "", e);
            }
        }
        return count;
    }

    @Override
    public void appendLog(String log) {
        // Entries are appended to debug.log in the private directory with no newline added, so
        // callers supply their own separators.
        String logFile = getPrivateDir() + "/debug.log";
        File file = new File(logFile);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter out = null;
        try {
            // Append mode keeps earlier entries, and the finally block closes the writer even if
            // the write fails.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            out.write(log);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void insertBitmap(final String name, final Bitmap bitmap) {
        // Follows the same pending and "copy_" rules as saveBitmap but writes through putWorkData;
        // createColorBitmap uses this for its new ids.
        if (bitmap != null && !name.startsWith("copy_")) {
            bitmapMap.put("bk_" + name, bitmap);
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    byte[] bytes = BitmapUtil.toPngBytes(bitmap);
                    database.putWorkData(getProjectDir(), name, bytes);
                    removePending("bk_" + name, bitmap);
                    Log.i("info", "[MyBitmapManager]:insert " + name);
                }

            });
        }
    }

    /**
     * synchronized on the manager, so concurrent calls build one canvas at a time; it does not
     * lock out the background writes.
     */
    @Override
    public synchronized Bitmap loadSavedBitmap(String id) {
        if (id.startsWith("copy_")) {
            id = id.replace("copy_", "");
        }
        // Returns a new screen-sized canvas on every call; nothing is cached, and without stored
        // data the canvas stays blank.
        Bitmap bitmap = BitmapUtil.createBlankBitmap(AppConfig.getScreenWidth(), AppConfig.getScreenHeight());
        Bitmap cache = bitmapMap.get("BMP_" + id);
        if (cache != null) {
            BitmapUtil.drawScaled(bitmap, cache);
            Log.i("info", "[loadFromBitmap] " + id);
        } else {
            byte[] bytes = database.getAsset(getProjectDir(), id);
            Log.i("info", "[MyBitmapManager]:getBMPfromDB [pre] " + id+","+getProjectDir());
            if (bytes != null) {
                Log.i("info", "[MyBitmapManager]:getBMPfromDB "+id+","+getProjectDir());
                BitmapUtil.drawScaled(bitmap, BitmapUtil.decodeBytes(bytes));
            }
        }
        return bitmap;
    }

    @Override
    public String exportBitmap(String id) {
        String filepath = null;
        if (id != null && id.trim().length() != 0) {
            Log.i("info", "[saveBitmapAsFile] " + id);
            // The path is returned even if no JPEG was written, and it is null only for a null or
            // blank id; an id without stored data exports a background-filled canvas.
            filepath = getWorkDir() + id + ".jpg";
            Bitmap bitmap = loadBitmap(id);
            if (bitmap != null) {
                BitmapUtil.saveJpeg(filepath, bitmap);
                Log.i("info", "[saveBitmapAsFile] " + filepath);
            }
        }
        return filepath;
    }

    @Override
    public void deleteWork(final String id) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                database.deleteWork(id);
                Log.i("info", "[deleteWORK] " + id);
                // The exported JPEG uses the same directory and name pattern as exportBitmap, so
                // deleting the work also deletes that file.
                File file = new File(getWorkDir() + id + ".jpg");
                if (file.exists()) {
                    Log.i("info", "[deleteFile] " + file.getAbsolutePath());
                    file.delete();
                }
            }
        });

    }

    @Override
    public void clearCache() {
        // Clearing also drops pending bitmaps; queued writes still run because their tasks hold
        // the bitmap, and removePending then finds no match.
        memoryCache.clear();
        bitmapMap.clear();
    }

    /**
     * Drops a pending bitmap once written, unless a newer one for the same key came meanwhile.
     */
    private void removePending(String key, Bitmap bitmap) {
        // Collections.synchronizedMap locks on the map itself, so synchronizing on it makes the
        // get, compare and remove atomic against concurrent puts.
        synchronized (bitmapMap) {
            if (bitmapMap.get(key) == bitmap) {
                bitmapMap.remove(key);
            }
        }
    }

    /**
     * Returns an empty array when the directory is missing; listFiles can still return null on a
     * read failure, which listItems replaces with an empty array.
     */
    public File[] getMediaFiles() {
        String filepath = getPrivateDir();
        File file = new File(filepath);
        try {
            if (file.exists()) {
                return (file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String s) {
                            return s.endsWith(".gif") || s.endsWith(".mp4");
                    }
                }));
            }
        } catch (Exception e) {
            Log.i("MyBitmapManager", "", e);
        }
        return new File[]{};
    }
}
