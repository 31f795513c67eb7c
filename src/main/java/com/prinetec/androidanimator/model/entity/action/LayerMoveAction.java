/*
 * Swaps two rows in the editor, with start and stop calling swapRows with the indexes in opposite
 * order. Nothing is stored under the cache key, so seek does nothing.
 */
package com.prinetec.androidanimator.model.entity.action;

import oyz.com.base.core.PageRecord;

public class LayerMoveAction extends LayerAction {

    final int fromFrame;
    final int toFrame;

    public LayerMoveAction(int fromFrame, int toFrame, ActionHost host) {
        // super(host) takes the current page as the frame index. A record rebuilt from getTarget
        // instead has fromFrame there, so getFrameIndex then returns fromFrame.
        super(host);
        this.fromFrame = fromFrame;
        this.toFrame = toFrame;
    }

    public LayerMoveAction(PageRecord record, ActionHost host) {
        super(record, host);
        this.fromFrame = record.offsets[0];
        this.toFrame = record.offsets[1];
    }

    @Override
    public void start() {
        host.getController().swapRows(toFrame, fromFrame);
    }

    @Override
    public void seek(int type) {

    }

    @Override
    public void stop() {
        host.getController().swapRows(fromFrame, toFrame);
    }

    @Override
    public PageRecord getTarget() {
        PageRecord record = super.getTarget();
        // Offsets hold the two row indexes in place of frameIndex.
        record.offsets = new int[]{fromFrame, toFrame};
        return record;
    }
}
