/*
 * Wraps a single int set at construction and read back through getValue.
 */
package app.sync2;

public final class ValueHolder {
    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
