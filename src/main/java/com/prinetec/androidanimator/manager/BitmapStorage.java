/*
 * Base for the shared bitmap store. It holds the memory cache, the pending-write map, the work
 * database and the context, and declares the load, save and delete operations a subclass
 * implements. Constructing any subclass registers it as the instance getInstance returns. Helpers
 * resolve locations: a download path from default shared preferences or a DCIM subfolder, one
 * private app directory, and the current project's id as the database key.
 */
package com.prinetec.androidanimator.manager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.storage.WorkDatabase;
import com.prinetec.androidanimator.util.BitmapCache;

import oyz.com.base.core.Marker;

//单例模式 静态内存
public abstract class BitmapStorage {
    protected BitmapCache memoryCache = BitmapCache.getInstance();
    /**
     * The last constructed object wins; the field stays null until a subclass is built, e.g.
     * through AppConfig.init.
     */
    protected static BitmapStorage instance;
    protected Context context;
    protected Map<String, Bitmap> bitmapMap;
    protected WorkDatabase database;

    protected BitmapStorage(final Context context) {
        database = WorkDatabase.create(context);
        // Synchronized because the calling thread puts entries while the executor's worker removes
        // them.
        bitmapMap = Collections.synchronizedMap(new ArrayMap<String, Bitmap>());
        this.context = context;
        instance = this;
    }

    public String getProjectDir() {
        // Requires AppConfig.currentProject. Its covId keys every database access, and queued
        // tasks call this when they run, so switching projects redirects writes that are still
        // queued.
        return AppConfig.currentProject.covId;
    }

    protected void cacheBitmap(String id, final Bitmap bitmap) {
        if (bitmap != null) {
            memoryCache.putBitmap(id, bitmap);
        }
    }

    public static BitmapStorage getInstance() {
        return instance;
    }

    public static void requestStoragePermission(final AppCompatActivity activity) {
        // Runtime permission checks exist only from API 23; below that, no request is made.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions) {
                if (activity.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    // 101 is the request code that the activity's permission result callback
                    // receives.
                    activity.requestPermissions(permissions, 101);
                }
            }
        }
    }

    public void addToGallery(final String dir, final String name) {
        try {
            // insertImage throws FileNotFoundException when the path can't be opened; the scan
            // broadcast is sent either way.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), new File(dir).getAbsolutePath(), name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新  
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + dir)));
    }

    public abstract Bitmap loadBitmap(String id);

    public abstract void saveBitmap(String id, final Bitmap bitmap);

    public abstract String createColorBitmap(final int color);

    public abstract void importFile(final File file);

    public abstract int count();

    public abstract void deleteItem(String id);

    public abstract Bitmap loadSavedBitmap(String id);

    public abstract void saveFileBitmap(String id, final Bitmap bitmap);

    public abstract void storeBytes(String id, final byte[] bytes);

    public abstract void saveBytes(String id, final byte[] data);

    public abstract void insertBitmap(String id, final Bitmap bitmap);

    public abstract void saveWork(String previewPath, String config);

    public abstract void clearCache();

    public abstract byte[] loadBytes(String id);

    public abstract List<Marker> listItems();

    public abstract void deleteBitmaps(String[] array);

    public abstract void deleteWork(String id);

    public abstract void appendLog(String log);


    public abstract String exportBitmap(String id);

    public String getDownloadDir() {
        // A null, blank or whitespace-only preference falls back to the same DCIM subfolder that
        // getDefaultDir returns.
        String userPath = PreferenceManager.getDefaultSharedPreferences(context).getString("open_dowload_url", "");
        if (userPath != null && userPath.trim().length() > 0) {
            return userPath;
        }
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/DongHuaDaShi/";
    }

    public String getDefaultDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/DongHuaDaShi/";
    }

    public String getPrivateDir() {
        // getDir creates the directory when it is absent, and mkdirs is a second guard; the
        // trailing slash lets callers append file names directly.
        File file = context.getDir("DongHuaDaShi", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }

    public String getWorkDir() {
        // Same directory as getPrivateDir, so work JPEGs, debug.log and gallery media share it;
        // count and listItems filter by extension.
        File file = context.getDir("DongHuaDaShi", Context.MODE_PRIVATE);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }

    public String getUniqueFilePath(String filename) {
        // Returns null for a null, blank or extension-less name.
        if (filename == null || filename.trim().length() == 0 || !filename.contains(".")) {
            return null;
        }
        String fileRoot = getPrivateDir();
        // Splits at the last dot and inserts a counter before the extension: if "a.gif" and
        // "a1.gif" exist, the result is the path of "a2.gif".
        String postfix = filename.substring(filename.lastIndexOf('.'), filename.length());
        String prefix = filename.substring(0, filename.lastIndexOf('.'));
        File f = new File(fileRoot + filename);
        int index = 1;
        while (f.exists()) {
            f = new File(fileRoot + prefix + (index++) + postfix);
        }
        return f.getAbsolutePath();
    }
}
