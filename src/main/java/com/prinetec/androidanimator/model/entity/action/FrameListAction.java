/*
 * Undo record for a frame's row of layer resources. The constructor stores the frame's column ids
 * as a JSON array. start decodes them and inserts a row with the project's layer count at the
 * frame index, and stop removes the page at that index. seek with type 2 also deletes the listed
 * bitmaps, and a seek drops the cached JSON whenever there is stored content.
 */
package com.prinetec.androidanimator.model.entity.action;

import com.google.gson.Gson;

import com.prinetec.androidanimator.config.AppConfig;
import com.prinetec.androidanimator.manager.BitmapStorage;

import oyz.com.base.core.PageRecord;
import oyz.com.base.core.PageRow;

public class FrameListAction extends LayerAction {


    public FrameListAction(ActionHost host) {
        super(host);
        String[] data = host.getController().getPage(getFrameIndex()).getColumns();
        saveString(new Gson().toJson(data));
    }

    public FrameListAction(PageRecord record, ActionHost host) {
        super(record, host);
    }

    @Override
    public void start() {
        String content = loadString();
        if (content != null) {
            waitForCanvas();
            String[] resourceIds = new Gson().fromJson(content, String[].class);
            // The layer count comes from AppConfig.currentProject, so a project must be loaded.
            PageRow row = new PageRow(resourceIds, AppConfig.currentProject.layerCount);
            host.getController().addRow(getFrameIndex(), row);
        }
    }

    @Override
    public void seek(int type) {
        String content = loadString();
        if (content != null) {
            String[] resourceIds = new Gson().fromJson(content, String[].class);
            // Only type 2 deletes the stored bitmaps; other types just drop the JSON.
            if (type == 2) {
                BitmapStorage.getInstance().deleteBitmaps(resourceIds);
            }
            removeCache();
        }
    }

    @Override
    public void stop() {
        host.getController().removePage(getFrameIndex());
    }
}
