/*
 * Undo record for clearing one layer. The constructor keeps the current canvas bitmap as PNG,
 * start draws it back onto the layer, and stop erases the layer to transparent. Unlike
 * BrushAction, start leaves the stored image unchanged, so start and stop alternate between the
 * saved picture and an empty layer.
 */
package com.prinetec.androidanimator.model.entity.action;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.prinetec.androidanimator.ui.view.CanvasView;
import com.prinetec.androidanimator.util.BitmapUtil;

import oyz.com.base.core.PageRecord;

public class LayerClearAction extends LayerAction {

    private final int layerIndex;

    public LayerClearAction(ActionHost host) {
        super(host);
        layerIndex = host.getController().getPageSpan();
        saveBitmap(host.getCanvas().getCurBitmap());
    }

    public LayerClearAction(PageRecord record, ActionHost host) {
        super(record, host);
        // Records from getTarget carry the layer as the second offset.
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
                // The layer's pixels are not saved first, because stop can recreate the cleared
                // state without any data.
                BitmapUtil.drawScaled(bMap, b);
                canvasView.setChanged(true);
                host.updateLayer(getFrameIndex(), layerIndex, false, false);
            }
        }
    }

    @Override
    public void seek(int type) {
        // Any seek type only drops the stored image.
        removeCache();
    }

    @Override
    public void stop() {
        waitForCanvas();
        if (isCurrent()) {
            CanvasView canvasView = host.getCanvas();
            canvasView.getPageBitmap(layerIndex - 1).eraseColor(Color.TRANSPARENT);
            canvasView.setChanged(true);
            host.updateLayer(getFrameIndex(), layerIndex, false, false);
        }
    }

    @Override
    public PageRecord getTarget() {
        PageRecord record = super.getTarget();
        // layerIndex is recorded along with frameIndex.
        record.offsets = new int[]{getFrameIndex(), layerIndex};
        return record;
    }
}
