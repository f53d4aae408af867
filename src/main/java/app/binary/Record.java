/*
 * Holds the offset, address, size and flags read from one program header record.
 */
package app.binary;

public abstract class Record {
  public long address;

  public long size;

  public long offset;

  public long flags;
}
