/*
 * Immutable description of a marker with path, name, type, tag and size, numbered from a static
 * counter shared by all instances. MarkerBuilder collects fields through setters and builds a
 * Marker whose size is a Point made from its width and height.
 */
package oyz.com.base.core;

import android.graphics.Point;

public class Marker {
    public final String path;
    public final String name;
    public final String type;
    public final String tag;
    /**
     * Shared by every Marker: each constructor call takes the current value and increments it, and
     * resetIdCounter sets it back to 1.
     */
    private static Integer nextId = 1;
    public final Integer id;
    private final Point size;

    /**
     * The argument order is name, type, path, tag, which differs from the field order.
     */
    public Marker(String name, String type, String path,
                  String tag, Point size) {
        // Example: after resetIdCounter, the next two markers get ids 1 and 2.
        this.id = nextId++;

        this.path = path;
        this.name = name;
        this.type = type;
        this.tag = tag;
        this.size = size;
    }

    public static void resetIdCounter() {
        nextId = 1;
    }

    @SuppressWarnings("unused")
    public String getPath() {
        return path;
    }

    @SuppressWarnings("unused")
    public String getName() {
        return name;
    }

    @SuppressWarnings("unused")
    public String getType() {
        return type;
    }

    @SuppressWarnings("unused")
    public String getTag() {
        return tag;
    }

    @SuppressWarnings("unused")
    public Integer getId() {
        return id;
    }

    public Integer getWidth() {
        // A null size reads as (0, 0).
        return size == null ? 0 : size.x;
    }

    public Integer getHeight() {
        return size == null ? 0 : size.y;
    }

    public static class MarkerBuilder {
        private String path;
        private String name;
        private String type;
        /**
         * MarkerBuilder has no setter for tag, so markers it builds have a null tag.
         */
        private String tag;
        private Integer width;
        private Integer height;

        public MarkerBuilder() {

        }

        public Marker build() {
            // Both width and height must be set. Point takes ints, so a null Integer throws
            // NullPointerException when unboxed.
            return new Marker(name, type, path, tag, new Point(width, height));
        }

        public void setHeight(Integer height) {
            this.height = height;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Name and type are set together in one call.
         */
        public void setNameAndType(String name, String type) {
            this.name = name;
            this.type = type;
        }

        public void setWidth(Integer width) {
            this.width = width;
        }
    }
}
