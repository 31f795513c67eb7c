package oyz.com.base.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved work as the export screen reads it: its name, and its animation's fps and frames. Each
 * frame lists its picture ids, the whole picture first and then one id a layer (null where a layer
 * was never drawn).
 */
public class Project {
    public final String name;
    public final Animation animation = new Animation();

    public static class Animation {
        public int fps;
        public final List<List<String>> frames = new ArrayList<>();
    }

    /**
     * config is the work's saved configuration, whose "data" holds the frames' ids as text.
     */
    public Project(String name, int fps, String config) {
        this.name = name;
        animation.fps = fps;
        String data = JsonParser.parseString(config).getAsJsonObject().get("data").getAsString();
        for (JsonElement row : JsonParser.parseString(data).getAsJsonArray()) {
            List<String> frame = new ArrayList<>();
            for (JsonElement id : row.getAsJsonArray()) {
                frame.add(id.isJsonNull() ? null : id.getAsString());
            }
            animation.frames.add(frame);
        }
    }
}
