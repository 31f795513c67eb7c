// Stand-in for the Bmob SDK's query: finds the stored copies whose fields equal the given values,
// in the table of the listener's type, and reports on the main thread.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

public class BmobQuery<T> {
    private final Map<String, Object> equal = new LinkedHashMap<>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        equal.put(key, value);
        return this;
    }

    public void findObjects(final FindListener<T> listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<T> found = new ArrayList<>();
                BmobException error = null;
                try {
                    @SuppressWarnings("unchecked")
                    Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                            .getActualTypeArguments()[0];
                    Gson gson = new Gson();
                    JsonObject wanted = gson.toJsonTree(equal).getAsJsonObject();
                    synchronized (BmobObject.class) {
                        // Matching rows come from BmobObject.readTable, a table kept inside the
                        // app, and each row's fields are compared with Gson's JSON equality,
                        // whereas the real SDK sends the query to the Bmob cloud server.
                        for (JsonElement row : BmobObject.readTable(type.getSimpleName())) {
                            boolean match = true;
                            for (Map.Entry<String, JsonElement> field : wanted.entrySet()) {
                                match &= field.getValue().equals(row.getAsJsonObject().get(field.getKey()));
                            }
                            if (match) {
                                found.add(gson.fromJson(row, type));
                            }
                        }
                    }
                } catch (BmobException e) {
                    error = e;
                }
                final BmobException result = error;
                final List<T> rows = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.done(result == null ? rows : null, result);
                    }
                });
            }
        }).start();
    }
}
