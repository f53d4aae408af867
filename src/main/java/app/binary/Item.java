/*
 * Holds one offset that a subclass reads from a section header record.
 */
package app.binary;

public abstract class Item {
  public long offset;
}
