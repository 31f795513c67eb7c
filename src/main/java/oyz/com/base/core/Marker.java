package oyz.com.base.core;

import android.graphics.Point;

public class Marker {
    public final String text;
    public final String color;
    public final String shape;
    public final String tag;
    /**
     * Shared by all markers; each construction takes the next value.
     */
    private static Integer nextId = 1;
    public final Integer id;
    private final Point position;

    /**
     * The argument order is color, shape, text, tag, which differs from the field order.
     */
    public Marker(String color, String shape, String text,
                  String tag, Point pos) {
        this.id = nextId++;

        this.text = text;
        this.color = color;
        this.shape = shape;
        this.tag = tag;
        this.position = pos;
    }

    /**
     * Later markers reuse ids given out before the reset.
     */
    public static void resetIdCounter() {
        nextId = 1;
    }

    @SuppressWarnings("unused")
    public String getText() {
        return text;
    }

    @SuppressWarnings("unused")
    public String getColor() {
        return color;
    }

    @SuppressWarnings("unused")
    public String getShape() {
        return shape;
    }

    @SuppressWarnings("unused")
    public String getTag() {
        return tag;
    }

    @SuppressWarnings("unused")
    public Integer getId() {
        return id;
    }

    public Integer getX() {
        // A null position reads as (0, 0).
        return position == null ? 0 : position.x;
    }

    public Integer getY() {
        return position == null ? 0 : position.y;
    }

    public static class MarkerBuilder {
        private String text;
        private String color;
        private String shape;
        private String tag;
        private Integer x;
        private Integer y;

        public MarkerBuilder() {

        }

        public Marker build() {
            // Both x and y must be set. Point takes ints, so a null Integer throws
            // NullPointerException when unboxed.
            return new Marker(color, shape, text, tag, new Point(x, y));
        }

        public void setY(Integer y) {
            this.y = y;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setColorAndShape(String color, String shape) {
            this.color = color;
            this.shape = shape;
        }

        public void setX(Integer x) {
            this.x = x;
        }
    }
}
