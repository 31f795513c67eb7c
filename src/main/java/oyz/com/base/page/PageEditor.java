/*
 * Concrete page list that creates, inserts, duplicates, swaps and removes PageRow entries, taking
 * new page IDs and text rendering from a PageProvider. Each change to a single row ends with
 * notifyPageSwitched to the affected index and then notifyPageChanged. It also acts as an
 * AdapterView selection listener and sets the current page from the selected position.
 */
package oyz.com.base.page;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import oyz.com.base.core.PageRow;

public class PageEditor extends PageController implements AdapterView.OnItemSelectedListener {
    private final PageProvider source;

    public PageEditor(
            int maxPages, int frameRate, PageProvider source) {
        super(maxPages, frameRate);
        this.source = source;
    }

    private PageRow insertRow(int pos, String id) {
        PageRow row = null;
        // pos may equal the page count to append; out of range it returns null and adds nothing.
        if (pos >= 0 && pos <= this.getPageCount()) {
            row = new PageRow(id, maxPages);
            pages.add(pos, row);
        }
        return row;
    }

    public void addRow(int position, PageRow row) {
        if (position >= 0 && position <= this.getPageCount() && row != null) {
            pages.add(position, row);
            this.notifyPageSwitched(position);
            notifyPageChanged();
        }
    }

    public void loadRows(List<String[]> records) {
        for (String[] record : records) {
            // Each record is copied into a row of maxPages + 1 columns, which cuts longer records
            // and leaves short ones padded with null.
            PageRow row = new PageRow(record, maxPages);
            pages.add(row);
        }
        // The listener is sent to page 0 even when no records were loaded.
        this.notifyPageSwitched(0);
        notifyPageChanged();
    }

    @Override
    public Bitmap renderPage(int index, int columnIndex) {
        Bitmap b = null;
        if (isValidPage(index) && isValidColumn(columnIndex)) {
            String text = this.getPageText(index, columnIndex);
            // Column 0 is rendered with type 1 and every other column with type 0; getPageText
            // first fills an empty cell with a generated ID.
            b = columnIndex == 0 ? source.renderText(text, 1) : source.renderText(text, 0);
        }
        return b;
    }

    public void swapRows(int from, int to) {
        if (!isValidPage(from) || !isValidPage(to)) {
            return;
        }
        // destRow holds the row at from and fromRow the row at to. The loop swaps their column
        // values, so both row objects stay in place and only their contents move, and both rows
        // must have the same column count.
        PageRow destRow = pages.get(from),
                fromRow = pages.get(to);
        String[] destPages = destRow.getColumns(),
                fromPages = fromRow.getColumns();
        for (int i = 0; i < fromPages.length; i++) {
            String temp = destPages[i];
            destPages[i] = fromPages[i];
            fromPages[i] = temp;
        }
        notifyPageSwitched(to);
        notifyPageChanged();
    }

    @Override
    public void insertPage(int index) {
        if (index >= 0 && index <= this.getPageCount()) {
            String id = source.createPageId();
            PageRow row = new PageRow(id, maxPages);
            pages.add(index, row);

            notifyPageSwitched(index);
            notifyPageChanged();
        }
    }

    @Override
    public void removePage(int index) {
        // The last remaining page cannot be removed.
        if (!isValidPage(index) || this.getPageCount() <= 1) {
            return;
        }
        // When the current page is the last one, the listener is told to move to the page before
        // it, and setCurrentPage takes that value only if it is valid.
        if (currentPage == this.getPageCount() - 1) {
            notifyPageSwitched(this.getPageCount() - 2);
            setCurrentPage(this.getPageCount() - 2);
        }
        pages.remove(index);
        notifyPageChanged();
    }

    @Override
    protected void onInit() {

    }


    public void duplicateRow(int index) {
        if (!isValidPage(index)) {
            return;
        }
        PageRow srcRow = getPage(index);

        // The new row's first column gets the "copy_" prefix here, and the loop below sets column
        // 0 again by its own rule.
        PageRow destRow = insertRow(
                index + 1,
                "copy_" + srcRow.getFirstColumn());

        if (destRow != null) {
            String[] srcPages = srcRow.getColumns(),
                    destPages = destRow.getColumns();
            for (int i = 0; i < destPages.length; i++) {
                if (srcPages[i] != null) {
                    // A value that already starts with "copy_" is kept as it is, so copies do not
                    // stack the prefix: "copy_a" stays "copy_a" while "a" becomes "copy_a".
                    if (srcPages[i].startsWith("copy_")) {
                        destPages[i] = srcPages[i];
                    } else {
                        destPages[i] = "copy_" + srcPages[i];
                    }
                }
            }
            notifyPageSwitched(index + 1);
            notifyPageChanged();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A position past the end sends the listener to the last page after one second and leaves
        // the current page unchanged.
        if (position >= this.getPageCount()) {
            goToPageDelayed(this.getPageCount() - 1, 1000);
        } else {
            setCurrentPage(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    public String[] getTitles() {
        // Collects each row's first column in list order.
        String[] titles = new String[this.getPageCount()];
        int i = 0;
        for (PageRow row : pages) {
            titles[i++] = row.getFirstColumn();
        }
        return titles;
    }

    public interface PageProvider {
        String createPageId();

        Bitmap renderText(String text, int type);
    }


}
