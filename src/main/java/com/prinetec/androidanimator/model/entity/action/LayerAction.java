/*
 * Base for undoable edits tied to one frame. Each action owns a cache key, given or generated,
 * under which it keeps its data in BitmapStorage as PNG or UTF-8 bytes. Subclasses save in their
 * constructors and load in start, stop or seek. getTarget writes the key, class name and frame
 * index into a PageRecord, and createAction rebuilds the action through the subclass's
 * (PageRecord, ActionHost) constructor. waitForCanvas and isCurrent let subclasses switch to the
 * frame and touch the canvas only once it is ready.
 */
package com.prinetec.androidanimator.model.entity.action;

import android.graphics.Bitmap;

import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.ui.view.CanvasView;
import com.prinetec.androidanimator.util.BitmapUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import oyz.com.base.page.PageEditor;
import oyz.com.base.core.IdGenerator;
import oyz.com.base.core.PageRecord;
import oyz.com.base.drawing.Controller;
import oyz.com.base.drawing.TargetHolder;

/**
 * Base of the undoable actions on one frame (frameIndex). Each stores its data in BitmapStorage
 * under its own cacheKey.
 */
public abstract class LayerAction implements TargetHolder, Controller {

    /**
     * Supplies the editor, the canvas, and a callback that redraws one layer of one frame after an
     * action changes it.
     */
    public interface ActionHost {
        PageEditor getController();

        CanvasView getCanvas();

        void updateLayer(int frameIndex, int layer, boolean clear, boolean pending);
    }

    private final int frameIndex;
    private final String cacheKey;
    protected final ActionHost host;

    public LayerAction(ActionHost host) {
        // Uses the editor's current page as the frame, with a newly generated key.
        this(host.getController().getCurrentPage(), host);
    }

    public LayerAction(int frameIndex, ActionHost host) {
        this(IdGenerator.generateId(), frameIndex, host);
    }

    /**
     * Rebuilds a saved action from the record getTarget wrote.
     */
    public LayerAction(PageRecord record, ActionHost host) {
        this(record.content, record.offsets[0], host);
    }

    public LayerAction(String cacheKey, int frameIndex, ActionHost host) {
        this.frameIndex = frameIndex;
        this.host = host;
        this.cacheKey = cacheKey;
    }

    // Recreates an action from its record; the record holds the action's class name.
    public static LayerAction createAction(PageRecord record, ActionHost host) {

        // record.title must name a class with a public (PageRecord, ActionHost) constructor, as
        // every subclass here declares. Any reflection failure is printed and the method returns
        // null, as it does for a null title or a non-LayerAction result, so callers must handle
        // null.
        if (record.title != null) {
            try {
                Class<?> c = Class.forName(record.title);
                Constructor<?> constructor = c.getConstructor(PageRecord.class, ActionHost.class);
                Object o = constructor.newInstance(record, host);
                if (o != null && (o instanceof LayerAction)) {
                    return (LayerAction) o;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void saveBitmap(Bitmap b) {
        if (b != null) {
            // Constructors use storeBytes, which calls BitmapStorage.saveBytes. replaceBytes
            // instead calls BitmapStorage.storeBytes for a key already in use.
            storeBytes(BitmapUtil.toPngBytes(b));
        }
    }

    protected void saveString(String s) {
        if (s != null) {
            try {
                storeBytes(s.getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    protected void storeBytes(byte[] data) {
        BitmapStorage.getInstance().saveBytes(cacheKey, data);
    }


    protected void replaceBytes(byte[] data) {
        BitmapStorage.getInstance().storeBytes(cacheKey, data);
    }


    @Override
    public PageRecord getTarget() {
        PageRecord record = new PageRecord();
        record.content = cacheKey;
        // For these top-level classes the canonical name matches the name Class.forName expects,
        // which lets createAction find the class again.
        record.title = this.getClass().getCanonicalName();
        // Subclasses may widen offsets, but index 0 is what the record constructor reads back as
        // the frame index.
        record.offsets = new int[]{frameIndex};
        return record;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    protected void removeCache() {
        BitmapStorage.getInstance().deleteItem(cacheKey);
    }

    protected byte[] loadBytes() {
        return BitmapStorage.getInstance().loadBytes(cacheKey);
    }

    /**
     * Returns null when nothing is stored or decoding fails.
     */
    protected String loadString() {
        byte[] data = loadBytes();
        if (data != null) {
            try {
                return new String(data, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected Bitmap loadBitmap() {
        byte[] data = loadBytes();
        return data == null ? null : BitmapUtil.decodeBytes(data);
    }

    // Switches to this action's page and waits up to 4 seconds for the canvas to be ready.
    protected void waitForCanvas() {
        PageEditor editor = host.getController();
        CanvasView canvas = host.getCanvas();
        // A page switch is requested only when needed. The loop then polls every 10 ms until the
        // editor is on this frame and the canvas state is 1.
        if (frameIndex != editor.getCurrentPage()) {
            editor.notifyPageSwitched(getFrameIndex());
        }
        long t = System.currentTimeMillis();
        while (editor.getCurrentPage() != getFrameIndex() || canvas.getState() != 1) {
            try {
                // After 4000 ms the loop stops without error, so callers check isCurrent before
                // touching the canvas. An interrupt is printed and polling goes on.
                if (System.currentTimeMillis() - t < 4000) {
                    Thread.sleep(10);
                } else {
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same readiness test as the waitForCanvas loop.
     */
    protected boolean isCurrent() {
        PageEditor editor = host.getController();
        CanvasView canvas = host.getCanvas();
        return editor.getCurrentPage() == getFrameIndex() && canvas.getState() == 1;
    }
}
