/*
 * Abstract page list built on a Handler: holds PageRow entries in a synchronized list, tracks the
 * current and previous page, and tells a PageListener about page switches and changes. Subclasses
 * supply page insertion, removal and rendering. A FrameTimer plays the pages as frames at the
 * frame rate, and renderCurrentPage draws the timer's frame while it runs and the current page
 * otherwise.
 */
package oyz.com.base.page;

import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oyz.com.base.core.FrameTimer;
import oyz.com.base.core.IdGenerator;
import oyz.com.base.core.PageRow;

/**
 * 页面控制器,维护页面并获取页面相关信息
 */
public abstract class PageController extends Handler {
    protected List<PageRow> pages = Collections.synchronizedList(new ArrayList<PageRow>());
    protected PageListener listener;
    protected int currentPage = 0;
    protected int previousPage = 0;
    protected int pageSpan = 1;
    protected final int maxPages;
    protected FrameTimer timer;
    private int frameRate;

    public PageController(int maxPages, int frameRate) {
        this.maxPages = maxPages;
        timer = new FrameTimer();
        this.frameRate = frameRate;
        // onInit runs inside this constructor, before the subclass constructor body, so an
        // override sees subclass fields still unset.
        onInit();
    }

    protected abstract void onInit();

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * An empty cell is filled with a generated ID on its first read and stored, so later reads
     * return the same text.
     */
    public String getPageText(int index, int columnIndex) {
        String text = null;
        if (isValidPage(index) && isValidColumn(columnIndex)) {
            text = pages.get(index).getColumn(columnIndex);

            if (text == null) {
                text = IdGenerator.generateId();
                pages.get(index).setColumn(text, columnIndex);
            }
        }
        return text;
    }

    public void setCurrentPage(int index) {
        if (isValidPage(index)) {
            previousPage = currentPage;
            currentPage = index;

        }
    }

    /**
     * Posted to this Handler's queue, so the listener is called on its Looper after the delay.
     */
    public void goToPageDelayed(final int index, long time) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyPageSwitched(index);
            }
        }, time);
    }

    public void notifyPageSwitched(int index) {
        // Unlike notifyPageChanged, there is no null check here, so setListener must be called
        // before any page switch.
        listener.onPageItemChanged(index,
                currentPage);
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    public int getPageSpan() {
        return pageSpan;
    }

    @SuppressWarnings("unused")
    public void setPageSpan(int pageSpan) {
        if (pageSpan < 1 || pageSpan > maxPages) {
            return;
        }
        this.pageSpan = pageSpan;
    }

    @SuppressWarnings("unused")
    public int getFrameRate() {
        return frameRate;
    }

    @SuppressWarnings("unused")
    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getPageCount() {
        return pages.size();
    }

    public PageRow getPage(int index) {
        return !isValidPage(index) ? null : pages.get(index);
    }

    public Bitmap getPageBitmap(int index) {
        return renderPage(index, 0);
    }

    public abstract Bitmap renderPage(int index, int columnIndex);

    public void notifyPageChanged() {
        if (listener != null) {
            listener.onPageSelected(currentPage);
        }
    }

    public abstract void removePage(int index);

    public String getPageTitle(int index) {
        return getPageText(index, 0);
    }

    public void startTimer() {
        // Each page becomes one frame of 1000 / frameRate ms; at 25 frames per second each page
        // lasts 40 ms. frameRate must be nonzero, and with no pages start returns without running.
        timer.setUniformFrames(pages.size(), 1000 / getFrameRate());
        timer.reset();
        timer.start();
    }

    public void stopTimer() {
        timer.stop();
    }

    public boolean isValidPage(int index) {
        return index >= 0 && index < getPageCount();
    }

    public PageRow getCurrentRow() {
        return getPage(currentPage);
    }

    public boolean isValidColumn(int columnIndex) {
        // Accepts 0 through maxPages inclusive, matching the maxPages + 1 columns of a PageRow
        // built with maxPages.
        return columnIndex >= 0 && columnIndex <= maxPages;
    }

    public abstract void insertPage(int index);

    public void addPage() {
        insertPage(getPageCount());
    }

    public boolean hasPageAfter(int index) {
        return index < getPageCount() - 1;
    }

    public void removeCurrentPage() {
        removePage(currentPage);
    }

    public boolean hasPageBefore(int index) {
        return index > 0;
    }

    public void goToFirstPage() {
        notifyPageSwitched(0);
    }

    public Bitmap renderCurrentPage() {
        return timer.isStopped() ?
                renderPage(currentPage, 0) : renderPage(timer.getCurrentFrame(), 0);
    }

    public void goToLastPage() {
        if (getPageCount() > 0) {
            notifyPageSwitched(getPageCount() - 1);
        }
    }

    public List<List<String>> getAllPageTexts() {
        List<List<String>> textArrs = new ArrayList<>();
        for (PageRow p : pages) {
            // Each row's columns are copied into a new list, so edits to the result leave the rows
            // unchanged.
            textArrs.add(new ArrayList<>(Arrays.asList(p.getColumns())));
        }
        return textArrs;
    }

    public interface PageListener {

        /**
         * @param toIndex   destination page index
         * @param fromIndex current page index
         */
        void onPageItemChanged(int toIndex, int fromIndex);

        void onPageSelected(int index);
    }
}
