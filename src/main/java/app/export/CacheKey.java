/*
 * A value key made of page, row and column. equals and hashCode both use all three fields, so
 * equal keys hash alike.
 */
package app.export;

public class CacheKey {
    private int page;
    private int row;
    private int column;

    public CacheKey(int page, int row, int column) {
        this.page = page;
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares exact classes, so an instance of a subclass is never equal to a CacheKey.
        if (o == null || CacheKey.class != o.getClass()) return false;

        CacheKey key = (CacheKey) o;

        if (page != key.page) return false;
        if (row != key.row) return false;
        return column == key.column;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the multiplier 31; for example, page 1, row 2, column 3 gives
        // (31*1+2)*31+3 = 1026.
        int result = page;
        result = 31 * result + row;
        result = 31 * result + column;
        return result;
    }
}
