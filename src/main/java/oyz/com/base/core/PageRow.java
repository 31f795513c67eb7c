/*
 * Fixed-size row of string columns, sized one more than the column count, with column 0 as the
 * first column. Out-of-range reads return null and out-of-range writes are ignored.
 */
package oyz.com.base.core;

@SuppressWarnings("unused")
public class PageRow {
    private String[] columns;

    public PageRow(String firstColumn, int columnCount) {
        this.columns = new String[columnCount + 1];

        columns[0] = firstColumn;
    }

    public PageRow(String[] columns, int columnCount) {
        this.columns = new String[columnCount + 1];
        // Extra input columns are dropped and missing ones stay null.
        int length = Math.min(columns.length, columnCount + 1);
        for (int i = 0; i < length; i++) {
            this.columns[i] = columns[i];
        }
    }

    public String getFirstColumn() {
        return columns[0];
    }

    public String getColumn(int index) {
        return index >= 0 && index < columns.length ? columns[index] : null;
    }

    public void setColumn(String text, int index) {
        if (index >= 0 && index < columns.length) {
            this.columns[index] = text;
        }
    }

    /**
     * Returns the backing array, so writes into it change the row; PageEditor swaps and copies
     * columns this way.
     */
    public String[] getColumns() {
        return columns;
    }
}
