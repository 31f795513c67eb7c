package com.prinetec.androidanimator.model.entity.action;

import oyz.com.base.core.PageRecord;

/**
 * start and stop call swapRows with the arguments reversed.
 */
public class LayerMoveAction extends LayerAction {

    final int fromLayer;
    final int toLayer;

    public LayerMoveAction(int fromLayerIndex, int toLayerIndex, ActionHost host) {
        super(host);
        this.fromLayer = fromLayerIndex;
        this.toLayer = toLayerIndex;
    }

    public LayerMoveAction(PageRecord record, ActionHost host) {
        super(record, host);
        this.fromLayer = record.offsets[0];
        this.toLayer = record.offsets[1];
    }

    @Override
    public void start() {
        host.getController().swapRows(toLayer, fromLayer);
    }

    @Override
    public void seek(int type) {

    }

    @Override
    public void stop() {
        host.getController().swapRows(fromLayer, toLayer);
    }

    @Override
    public PageRecord getTarget() {
        PageRecord record = super.getTarget();
        // Offsets hold the two row indexes in place of layerId.
        record.offsets = new int[]{fromLayer, toLayer};
        return record;
    }
}
