// Stand-in for the Bmob SDK's stored object: save and update keep a copy of the object's fields in
// its table, as the server would, and report on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobObject {
    private String objectId;
    private String tableName;

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getObjectId() {
        return objectId;
    }

    public void save() {
        save(null);
    }

    public void save(final SaveListener<String> listener) {
        run(listener, true);
    }

    public void update() {
        run(null, false);
    }

    private void run(final SaveListener<String> listener, final boolean insert) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                BmobException error = null;
                try {
                    store(insert);
                } catch (BmobException e) {
                    error = e;
                }
                final BmobException result = error;
                if (listener != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.done(result == null ? objectId : null, result);
                        }
                    });
                }
            }
        }).start();
    }

    private void store(boolean insert) throws BmobException {
        synchronized (BmobObject.class) {
            JsonArray rows = readTable(tableName);
            if (insert) {
                // This stub makes the id itself, ten hex characters of a random UUID; the Bmob SDK
                // gets the objectId from its server.
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
            } else {
                for (int i = rows.size() - 1; i >= 0; i--) {
                    if (objectId != null && objectId.equals(rows.get(i).getAsJsonObject().get("objectId").getAsString())) {
                        rows.remove(i);
                    }
                }
            }
            JsonObject row = new Gson().toJsonTree(this).getAsJsonObject();
            rows.add(row);
            try {
                // Rows go to a local JSON file in this stub, where the Bmob SDK sends them to its
                // cloud, so a save fails only when the file cannot be written.
                Files.write(tableFile(tableName).toPath(), rows.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new BmobException(9015, "table " + tableName + " could not be written: " + e.getMessage());
            }
        }
    }

    static File tableFile(String table) throws BmobException {
        if (Bmob.tables == null) {
            throw new BmobException(9002, "Bmob is not initialized");
        }
        return new File(Bmob.tables, table + ".json");
    }

    static JsonArray readTable(String table) throws BmobException {
        File file = tableFile(table);
        if (!file.isFile()) {
            return new JsonArray();
        }
        try {
            JsonElement rows = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            return rows.getAsJsonArray();
        } catch (IOException e) {
            throw new BmobException(9015, "table " + table + " could not be read: " + e.getMessage());
        }
    }
}
