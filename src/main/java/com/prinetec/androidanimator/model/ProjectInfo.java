package com.prinetec.androidanimator.model;

import com.google.gson.Gson;

import oyz.com.base.core.IdGenerator;

/**
 * toString serializes every field of this class as JSON with Gson.
 */
public class ProjectInfo {
    public final String covId;

    public final int mode;
    public final int width;
    public final int height;
    public final int rows;
    public final int columns;

    private int orderIndex;
    private String name;
    private int cellSize;

    /**
     * Name, order index and cell size start at "unnamed", -1 and 16; the builder overrides them
     * after construction.
     */
    public ProjectInfo(int orientationMode, String covId, int width, int height, int rows, int columns) {
        this.covId = covId;
        this.width = width;
        this.height = height;
        this.rows = rows;
        this.columns = columns;
        this.mode = orientationMode;
        setOrderIndex(-1);
        setName("unnamed");
        setCellSize(16);
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCellSize(int size) {
        this.cellSize = size;
    }

    public int getCellSize() {
        return cellSize;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this, this.getClass());
    }

    /**
     * Rows and columns are fixed at 3 and 7; every other field is public with a default.
     */
    public static class ProjectInfoBuilder {

        public String name = "unnamed";
        public String covId;

        private final int rows = 3;
        private final int columns = 7;
        public int width = 1;
        public int height = 1;
        public int orderIndex = -1;
        public int cellSize = 16;
        public int mode = 1;

        public ProjectInfo build() {
            // A missing covId gets a generated "COV_" id. It is written back into the builder, so
            // a second build reuses the same id.
            if (covId == null) {
                covId = "COV_" + IdGenerator.generateId();
            }
            ProjectInfo projectInfo = new ProjectInfo(mode,
                    covId, width, height, rows, columns);
            projectInfo.setName(name);
            projectInfo.setOrderIndex(orderIndex);
            projectInfo.setCellSize(cellSize);
            return projectInfo;
        }
    }
}
