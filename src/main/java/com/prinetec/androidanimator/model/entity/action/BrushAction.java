/*
 * Undo record for a brush stroke on one layer of a frame. On creation it stores the current canvas
 * bitmap as PNG under the action's key. start draws the stored image onto that layer and then
 * stores the layer's previous pixels in its place. stop calls start, so both directions perform
 * this same swap.
 */
package com.prinetec.androidanimator.model.entity.action;

import android.graphics.Bitmap;

import com.prinetec.androidanimator.ui.view.CanvasView;
import com.prinetec.androidanimator.util.BitmapUtil;

import oyz.com.base.core.PageRecord;

public class BrushAction extends LayerAction {

    private final int layerIndex;

    public BrushAction(ActionHost host) {
        super(host);
        // Later read through getPageBitmap(layerIndex - 1), so it counts layers from 1.
        layerIndex = host.getController().getPageSpan();
        saveBitmap(host.getCanvas().getCurBitmap());
    }

    public BrushAction(PageRecord record, ActionHost host) {
        super(record, host);
        layerIndex = record.offsets[1];
    }

    @Override
    public void start() {
        Bitmap b = loadBitmap();
        if (b != null) {
            waitForCanvas();
            if (isCurrent()) {
                CanvasView canvasView = host.getCanvas();
                Bitmap bMap = canvasView.getPageBitmap(layerIndex - 1);
                // Encoded before drawing, so data holds the layer as it was. replaceBytes saves it
                // only after the redraw, ready for the next swap.
                byte[] data = BitmapUtil.toPngBytes(bMap);
                BitmapUtil.drawScaled(bMap, b);
                canvasView.setChanged(true);
                host.updateLayer(getFrameIndex(), layerIndex, false, false);
                replaceBytes(data);
            }
        }
    }

    @Override
    public void seek(int type) {
        // Any seek type only drops the stored bytes.
        removeCache();
    }

    @Override
    public void stop() {
        start();
    }

    @Override
    public PageRecord getTarget() {
        PageRecord record = super.getTarget();
        record.offsets = new int[]{getFrameIndex(), layerIndex};
        return record;
    }
}
