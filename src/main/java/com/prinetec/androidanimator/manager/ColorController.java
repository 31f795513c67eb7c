/*
 * Keeps the drawing colour and per-shape paint settings for the drawing surface behind
 * paintSource. createDrawer first saves the current shape's settings under its class name. It then
 * builds the requested shape class by reflection, passing the current colour and that class's
 * saved settings or a copy of the defaults. Saved colour choices go into a fixed-size ring buffer
 * whose contents are sent to a listener; initHistory must run before addColors or
 * getHistoryColors.
 */
package com.prinetec.androidanimator.manager;

import android.graphics.Color;
import android.support.v4.util.ArrayMap;

import com.prinetec.androidanimator.model.entity.draw.DrawColor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Map;

import oyz.com.base.core.DrawShape;
import oyz.com.base.core.RingBuffer;
import oyz.com.base.drawing.DrawListener;

public class ColorController {
    /**
     * Keyed by canonical class name, so each shape type gets back the settings it last used.
     */
    public Map<String, DrawShape.ShapeData> paintDataMap = Collections.synchronizedMap(new ArrayMap<String, DrawShape.ShapeData>());
    /**
     * Alpha 255 and size 10 are set in the constructor; each shape type without saved data gets
     * its own copy.
     */
    public DrawShape.ShapeData defaultPaint = new DrawShape.ShapeData();


    private ColorListener listener;
    private RingBuffer<Integer> history;


    private DrawShape.DrawVisitor paintSource;
    private int currentColor;

    public int getCurrentColor() {
        return currentColor;
    }

    public ColorController(DrawShape.DrawVisitor paintSource) {
        this.defaultPaint.alpha = 255;
        this.defaultPaint.size = 10.0f;
        this.currentColor = Color.BLACK;
        this.paintSource = paintSource;
    }

    public DrawShape createDrawer(final Class<? extends DrawShape> clazz) {
        // The outgoing shape's data is saved first, so switching away from a type and back
        // restores its settings.
        DrawListener listener = paintSource.createShape();
        if (listener != null && listener instanceof DrawShape) {
            this.paintDataMap.put(listener.getClass().getCanonicalName(), ((DrawShape) listener).getData());
        }
        DrawShape.ShapeData shapeData = paintDataMap.get(clazz.getCanonicalName());
        if (shapeData == null) {
            shapeData = defaultPaint.copy();
        }
        try {
            // The target class needs a public (int, ShapeData, DrawVisitor) constructor; any
            // reflective failure, including an exception thrown inside that constructor, is
            // printed and null is returned.
            Constructor<? extends DrawShape> c = clazz.getConstructor(int.class, DrawShape.ShapeData.class, DrawShape.DrawVisitor.class);
            return c.newInstance(currentColor, shapeData, paintSource);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void saveCurrentData() {
        DrawListener listener = this.paintSource.createShape();
        if (listener != null && listener instanceof DrawShape) {
            this.paintDataMap.put(listener.getClass().getCanonicalName(), ((DrawShape) listener).getData());
        }
    }

    public void selectColor(final int color) {
        setColor(color, true);
    }

    public void setColor(final int color, boolean save) {

        currentColor = color;
        // Also sets the colour on the current shape's paint, not only the stored value.
        DrawListener l = this.paintSource.createShape();
        if (l != null && l instanceof DrawShape) {
            ((DrawShape) l).getPaint().setColor(color);
        }
        // With save false, or before initHistory, only the colour changes; otherwise the listener
        // receives the whole history, not just the new colour.
        if (save && history != null) {
            history.add(color);
            if (listener != null) {
                Object[] objs = history.toArray();
                int[] colors = new int[objs.length];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = (Integer) objs[i];
                }
                listener.onColorsChanged(colors);

            }
        }

    }

    public void setListener(final ColorListener listener) {
        this.listener = listener;
    }

    /**
     * Needs initHistory and a listener first; unlike setColor, it passes the given colours to the
     * listener rather than the buffer's contents.
     */
    public void addColors(final int[] colors) {
        for (int c : colors) {
            history.add(c);
        }
        this.listener.onColorsChanged(colors);
    }


    public DrawColor toDrawColor() {
        DrawListener listener = this.paintSource.createShape();
        if (listener != null && listener instanceof DrawShape) {
            this.paintDataMap.put(listener.getClass().getCanonicalName(), ((DrawShape) listener).getData());
        }
        return new DrawColor(paintSource);
    }

    public void initHistory(final int length) {
        this.history = new RingBuffer<Integer>(length);
    }

    public int[] getHistoryColors() {
        // toArray yields Integer objects, which are unboxed one by one into the int array.
        Object[] objs = history.toArray();
        int[] colors = new int[objs.length];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = (Integer) objs[i];
        }
        return colors;
    }


    public void resetAlpha() {
        // Resets only saved per-shape settings; defaultPaint already holds 255.
        for (DrawShape.ShapeData data : paintDataMap.values()) {
            data.alpha = 255;
        }
    }

    public interface ColorListener {
        void onColorsChanged(int[] colors);
    }

}
