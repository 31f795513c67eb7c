/*
 * Works in the opposite direction to FrameListAction. start saves the frame's column ids as JSON
 * and removes the page, and stop reinserts a row built from the saved ids at the same index. seek
 * deletes the listed bitmaps when type is 1 rather than 2, then drops the cache.
 */
package com.prinetec.androidanimator.model.entity.action;

import com.google.gson.Gson;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;

import oyz.com.base.core.PageRecord;
import oyz.com.base.core.PageRow;

public class FrameSetAction extends LayerAction {

    public FrameSetAction(int frameIndex, ActionHost host) {
        super(frameIndex, host);
    }

    public FrameSetAction(PageRecord record, ActionHost host) {
        super(record, host);
    }

    @Override
    public void start() {
        String[] data = host.getController().getPage(getFrameIndex()).getColumns();
        // The ids are saved before removePage, because the saved JSON is all that stop has to
        // rebuild the row from.
        saveString(new Gson().toJson(data));
        host.getController().removePage(getFrameIndex());
    }

    @Override
    public void seek(int type) {
        String content = loadString();
        if (content != null) {
            String[] resourceIds = new Gson().fromJson(content, String[].class);
            if (type == 1) {
                BitmapStorage.getInstance().deleteBitmaps(resourceIds);
            }
            removeCache();
        }
    }

    @Override
    public void stop() {
        String content = loadString();
        if (content != null) {
            waitForCanvas();
            String[] resourceIds = new Gson().fromJson(content, String[].class);
            PageRow row = new PageRow(resourceIds, AppConfig.currentProject.layerCount);
            host.getController().addRow(getFrameIndex(), row);
        }
    }
}
