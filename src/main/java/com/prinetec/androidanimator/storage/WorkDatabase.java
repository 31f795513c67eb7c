/*
 * SQLite storage for works: one table of work metadata keyed by project id, and three blob tables
 * whose rows carry a row id plus a group id naming the owning project. create builds the shared
 * helper and getInstance returns it, giving null until create has run. Public methods choose a
 * table and pass a readable or writable database to private helpers that run the statement.
 * deleteWork removes a project's rows from all four tables, while clearAll empties only the three
 * blob tables. onUpgrade drops and rebuilds every table.
 */
package com.prinetec.androidanimator.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;
import oyz.com.base.core.Metadata;

public class WorkDatabase extends SQLiteOpenHelper {

    /**
     * Holds the helper built by the latest create call.
     */
    private static WorkDatabase instance;

    private WorkDatabase(Context context) {
        // databaseName returns its argument, so the file takes AppConfig.databaseName; version 1
        // means onCreate runs when the file is first made and onUpgrade runs if a lower stored
        // version is found.
        super(context, databaseName(AppConfig.databaseName), null, 1);
    }

    public static WorkDatabase getInstance() {
        return instance;
    }

    public static WorkDatabase create(Context context) {
        instance = new WorkDatabase(context);
        return instance;
    }

    private synchronized void createWorkTable(SQLiteDatabase db) {
        // _id holds the project id and must be unique; only _name is declared not null, and
        // _config stores the configuration text as given.
        String sql = "CREATE TABLE ["+ AppConfig.tableWork+"]"
                + "([_id] TEXT PRIMARY KEY,[_name] TEXT not null,[_ctime] TEXT,[_src] TEXT,[_config] TEXT)";
        Log.i("DBService", sql);
        db.execSQL(sql);
    }

    /**
     * 创建数据表格
     */
    private synchronized void createBinaryTable(SQLiteDatabase db, String name) {
        // The primary key is _id alone, not _id with _group_id, so one row id can exist once per
        // table even across different groups.
        String sql = "CREATE TABLE ["+name+"]"
                + "([_id] TEXT PRIMARY KEY,[_content] BINARY not null,[_group_id] TEXT)";
        Log.i("DBService", sql);
        db.execSQL(sql);
    }

    private synchronized void deleteById(SQLiteDatabase db, String table, String id) {
        // Matches by row id only, whatever group owns the row.
        db.delete(table, " _id = ? ", new String[]{id});
    }

    /**
     * 插入记录
     */
    private synchronized void insertRecord(SQLiteDatabase db, String table, String groupId, String id, byte[] content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("_content", content);
        contentValues.put("_group_id", groupId);

        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be added, so a
        // duplicate _id leaves the old content in place.
        db.insert(table, null, contentValues);
    }

    /**
     * 获取记录
     */
    static private byte[] queryContent(SQLiteDatabase db, String groupId, String table, String id) {
        // Both row id and group must match; only the first row is read, and null is returned when
        // nothing matches.
        Cursor cursor = db.query(table, new String[]{"_content"},
                "_id=? and _group_id = ?", new String[]{id, groupId}, null, null, null);
        byte[] bytes = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                bytes = cursor.getBlob(cursor.getColumnIndex("_content"));
            }
            cursor.close();
        }
        return bytes;
    }

    /**
     * 数据库命名规则
     */
    public static String databaseName(String env) {
        return env;
    }

    public static void release() {
        // The bitmap cache is cleared before the database closes; a later getWritableDatabase call
        // reopens the file.
        BitmapStorage.getInstance().clearCache();
        WorkDatabase instance = getInstance();
        if (instance != null) {
            instance.close();
        }
    }

    private synchronized void clearTable(SQLiteDatabase db, String tableName) {
        db.delete(tableName, " _id is not null ", null);
    }

    private synchronized void deleteByGroup(SQLiteDatabase db, String tableName, String projectName) {
        db.delete(tableName, " _group_id = ? ", new String[]{projectName});
    }

    private synchronized void updateContent(SQLiteDatabase db, String tableName, String groupId, String id, byte[] content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_content", content);
        // Only an existing row with this id and group is changed; when none matches, nothing is
        // written and no row is added.
        db.update(tableName, contentValues, " _id = ? and _group_id=? ", new String[]{id, groupId});
    }

    private synchronized void insertOrUpdate(SQLiteDatabase db, String table, String groupId, String id, byte[] content) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", id);
        contentValues.put("_content", content);
        contentValues.put("_group_id", groupId);
        // CONFLICT_IGNORE gives -1 when the _id already exists, and the update then replaces its
        // content: a second putAsset("p1", "a.png", b2) after one with b1 leaves b2 stored. If
        // that _id belongs to another group, the update matches nothing and the old row stays.
        long num = db.insertWithOnConflict(table,null,contentValues,SQLiteDatabase.CONFLICT_IGNORE);
        if (num==-1) {
            contentValues.clear();
            contentValues.put("_content", content);
            db.update(table, contentValues, " _id = ? and _group_id=? ", new String[]{id, groupId});
        }
    }

    /**
     * 删除组数据
     */
    private void deleteGroupData(String groupId) {
        // Group data here means the cache table rows of the project.
        deleteByGroup(getWritableDatabase(), AppConfig.tableCacheBitmap, groupId);
    }

    public synchronized JSONObject getWorkInfo(String projectName) {
        // Returns an empty object when no row has this id; blank or null name and config are left
        // out, and config is stored as a plain string, not parsed JSON.
        Cursor cursor = getReadableDatabase().query(AppConfig.tableWork, new String[]{"_name", "_config"}, " _id=? ", new String[]{projectName}, null, null, null);
        JSONObject data = new JSONObject();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                try {
                    String name = cursor.getString(cursor.getColumnIndex("_name"));
                    if (name != null) {
                        if (name.trim().length() > 0) {
                            data.put("_name", name);
                        }
                    }
                    String config = cursor.getString(cursor.getColumnIndex("_config"));
                    if (config != null) {
                        if (config.trim().length() > 0) {
                            data.put("_config", config);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
        }


        Log.i("info", "[getWork] data " + data);
        return data;
    }

    @SuppressLint("SimpleDateFormat")
    public void saveWork(String previewPath, String config) {
        Map<String, String> data = new ArrayMap<>();
        // The row id is the current project's covId, and _ctime keeps only the day in
        // year-month-day form.
        data.put("_id", AppConfig.currentProject.covId);
        data.put("_name",AppConfig.currentProject.getName());
        data.put("_src", previewPath);
        data.put("_config", config);
        data.put("_ctime",new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        Log.i("DBService", "[saveOrUpdateWork] data " + data.toString());
        saveOrUpdateWork(data);
    }

    public void putWorkData(String name, String id, byte[] data) {
        // Plain insert into the backup table, so writing an id that already exists keeps the first
        // data.
        insertRecord(getWritableDatabase(), AppConfig.tableBackupBitmap, name, id, data);
    }

    public synchronized void saveOrUpdateWork(Map<String, String> data) {
        ContentValues contentValues = new ContentValues();
        String projectName = data.get("_id");
        // A null or blank id makes the whole call do nothing.
        if (projectName != null && projectName.trim().length() != 0) {
            Log.i("DBService", "saveOrUpdateWork " + projectName + ":" + data);
            // Entries outside these five columns are removed from the caller's map itself, so the
            // map passed in is changed.
            Set keys = new HashSet(Arrays.asList(new String[]{"_ctime", "_id", "_name", "_src", "_config"}));
            // drop unknown keys through the iterator so the map is not modified mid-iteration
            Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (keys.contains(entry.getKey())) {
                    contentValues.put(entry.getKey(), entry.getValue());
                } else {
                    iterator.remove();
                }
            }
            SQLiteDatabase db = getWritableDatabase();
            // A -1 result means a row with this _id already exists, so every supplied column of
            // that row is updated instead, including _id with its same value.
            long num =  db.insertWithOnConflict(AppConfig.tableWork,null,contentValues,SQLiteDatabase.CONFLICT_IGNORE);
            if (num==-1) {
                contentValues.clear();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    contentValues.put(entry.getKey(), entry.getValue());
                }
                db.update(AppConfig.tableWork, contentValues, " _id=? ", new String[]{projectName});
            }
        }
    }

    public void putWorkContent(String name, String id, byte[] data) {
        // Updates only an existing backup row; use putWorkData to add one.
        updateContent(getWritableDatabase(), AppConfig.tableBackupBitmap, name, id, data);
    }

    public byte[] getWorkData(String name, String id) {
        return queryContent(getReadableDatabase(), name, AppConfig.tableBackupBitmap, id);
    }

    public synchronized int getWorkCount() {
        String sql = "select count(*) as _size from " + AppConfig.tableWork;
        Cursor cursor = getReadableDatabase().rawQuery(sql, null);
        int size = 0;
        if (cursor != null && cursor.moveToFirst()) {
            // count(*) comes back as a long and is narrowed to int; an empty cursor leaves the
            // count at 0.
            size = (int) cursor.getLong(cursor.getColumnIndex("_size"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return size;
    }

    public void deleteWorkData(String projectName) {
        deleteByGroup(getWritableDatabase(), AppConfig.tableBackupBitmap, projectName);
    }


    public void deleteWorkDataById(String id,String dataId) {
        // Only dataId selects the row, matched against the backup table without a group check.
        deleteById(getWritableDatabase(), AppConfig.tableBackupBitmap, dataId);
    }

    public void putResource(String name, String path, byte[] data) {
        // Plain insert into the cache table; updateResource is needed to change an existing row.
        insertRecord(getWritableDatabase(), AppConfig.tableCacheBitmap, name, path, data);
    }

    public synchronized List<Metadata> listWorks() {
        List<Metadata> worksList = new ArrayList<>();
        // No ORDER BY is given, so list order is not fixed.
        Cursor cursor = getReadableDatabase().query(AppConfig.tableWork, new String[]{"_id", "_src", "_name", "_ctime"}, null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                Metadata.MetadataBuilder builder = new Metadata.MetadataBuilder();
                // Each selected column fills one builder field, with _src becoming the preview
                // path and _ctime the date.
                for (String column : cursor.getColumnNames()) {
                    String value = cursor.getString(cursor.getColumnIndex(column));
                    switch (column) {
                        case "_name":
                            builder.setName(value);
                            break;
                        case "_id":
                            builder.setId(value);
                            break;
                        case "_ctime":
                            builder.setDate(value);
                            break;
                        case "_src":
                            builder.setPreview(value);
                            break;
                    }
                }
                worksList.add(builder.build());
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return worksList;
    }

    public void deleteAssetGroup(String projectName) {
        deleteByGroup(getWritableDatabase(), AppConfig.tablePathBitmap, projectName);
    }

    public void updateResource(String name, String target, byte[] content) {
        // A null content array throws NullPointerException here, before anything is written.
        Log.i("DBService", "update " + target + "," + name + "," +content.length);
        updateContent(getWritableDatabase(), AppConfig.tableCacheBitmap, name, target, content);
    }

    public byte[] getResource(String name, String id) {
        return queryContent(getReadableDatabase(), name, AppConfig.tableCacheBitmap, id);
    }

    public void deleteWork(String projectName) {
        // The three blob tables are cleared by group before the work row is removed; each delete
        // is a separate statement, so a failure partway leaves the earlier deletions done.
        deleteWorkData(projectName);
        deleteAssetGroup(projectName);
        deleteGroupData(projectName);
        deleteById(getWritableDatabase(), AppConfig.tableWork, projectName);
    }

    public void deleteResourceById(String name, String id) {
        deleteById(getWritableDatabase(), AppConfig.tableCacheBitmap, id);
    }

    public void putAsset(String name, String path, byte[] data) {
        // The only store method that replaces existing content, through insertOrUpdate.
        insertOrUpdate(getWritableDatabase(), AppConfig.tablePathBitmap, name, path, data);
    }

    public boolean clearAll() {
        SQLiteDatabase db = getWritableDatabase();
        Log.i("info", "clear db open:" + db.isOpen());
        if (!db.isOpen()) {
            return false;
        }
        // The work table is not cleared, so listWorks still returns every work, now without its
        // blob rows.
        clearTable(db, AppConfig.tableBackupBitmap);
        clearTable(db, AppConfig.tableCacheBitmap);
        clearTable(db, AppConfig.tablePathBitmap);
        return true;
    }

    /**
     * 获取素材
     */
    public byte[] getAsset(String name, String path) {
        // Returns null when the project has no asset at this path.
        return queryContent(getReadableDatabase(), name, AppConfig.tablePathBitmap, path);
    }

    public void deleteAssetById(String projectName, String assetId) {
        deleteById(getWritableDatabase(), AppConfig.tablePathBitmap, assetId);
    }

    /**
     * Runs once, when the database file is first created, building the three blob tables and then
     * the work table.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createBinaryTable(db, AppConfig.tableBackupBitmap);
        createBinaryTable(db, AppConfig.tableCacheBitmap);
        createBinaryTable(db, AppConfig.tablePathBitmap);
        createWorkTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All four tables are dropped, the work table included, so an upgrade discards every
        // stored work; IF EXISTS keeps a missing table from failing the drop.
        if (newVersion > oldVersion) {
            for (String table : new String[]{AppConfig.tableBackupBitmap, AppConfig.tableCacheBitmap,
                    AppConfig.tablePathBitmap, AppConfig.tableWork}) {
                db.execSQL("DROP TABLE IF EXISTS[" + table + "]");
            }
            onCreate(db);
        }
    }
}
