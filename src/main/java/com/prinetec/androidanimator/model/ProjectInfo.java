/*
 * Holds a project's settings. The identifiers and counts are fixed at construction, while name,
 * background color and fps can change later. ProjectInfoBuilder supplies defaults, generates a
 * "COV_"-prefixed id when none is given, and passes its changeable fields in through the setters
 * after construction. toString serializes the whole object to JSON with Gson.
 */
package com.prinetec.androidanimator.model;

import android.content.pm.ActivityInfo;

import com.google.gson.Gson;

import oyz.com.base.core.IdGenerator;

public class ProjectInfo {
    public final String covId;

    public final int mode;
    public final int screenOrientation;
    public final int bmpType;
    public final int layerCount;
    public final int historyColorCount;

    private int backgroundColor;
    private String name;
    private int fps;

    /**
     * Name, background color and fps start at "unnamed", -1 and 16; the builder overrides them
     * after construction.
     */
    public ProjectInfo(int orientationMode, String covId, int screenOrientation, int bmpType, int layerCount, int historyColorCount) {
        this.covId = covId;
        this.screenOrientation = screenOrientation;
        this.bmpType = bmpType;
        this.layerCount = layerCount;
        this.historyColorCount = historyColorCount;
        // mode is taken from the first constructor argument, orientationMode, and is separate from
        // screenOrientation.
        this.mode = orientationMode;
        setBackgroundColor(-1);
        setName("unnamed");
        setFps(16);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }

    @Override
    public String toString() {
        // Gson includes the private fields, so the JSON shows name, fps and background color along
        // with the final fields.
        return new Gson().toJson(this, this.getClass());
    }

    /**
     * Layer count and history color count are fixed at 3 and 7; every other field is public with a
     * default.
     */
    public static class ProjectInfoBuilder {

        public String name = "unnamed";
        public String covId;

        private final int layerCount = 3;
        private final int historyColorCount = 7;
        public int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        public int bmpType = 1;
        public int backgroundColor = -1;
        public int fps = 16;
        public int mode = 1;

        public ProjectInfo build() {
            // An id is generated only when covId is null. It is written back into the builder, so
            // building twice from the same builder gives the same covId.
            if (covId == null) {
                covId = "COV_" + IdGenerator.generateId();
            }
            ProjectInfo projectInfo = new ProjectInfo(mode,
                    covId, screenOrientation, bmpType, layerCount, historyColorCount);
            // These setters run after construction and replace the constructor's defaults with the
            // builder's values.
            projectInfo.setName(name);
            projectInfo.setBackgroundColor(backgroundColor);
            projectInfo.setFps(fps);
            return projectInfo;
        }
    }
}
