package oyz.com.base.core;

/**
 * Plain mutable holder. HistoryManager exports and restores history as arrays of these.
 */
public class PageRecord {
    public int[] drawOffsets;
    public String posRects;
    public String text;
}
