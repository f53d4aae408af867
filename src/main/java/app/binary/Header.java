package app.binary;

import java.io.IOException;

/**
 * Subclass constructors fill these fields. bigEndian then sets the byte order for every later read
 * made through the three read methods.
 */
public abstract class Header {
  /**
   * Program header table entry size
   */
  public int programHeaderEntrySize;

  /**
   * Program header offset start
   */
  public long programHeaderOffset;

  /**
   * Section header offset start
   */
  public long sectionHeaderOffset;

  /**
   * Number of entries in the program header table
   */
  public int programHeaderCount;

  /**
   * Section header table entry size
   */
  public int sectionHeaderEntrySize;

  /**
   * Is this big endian or not?
   */
  public boolean bigEndian;

  /**
   * Reads the entry at {@code idx} of the table starting at {@code offset}.
   */
  public abstract Extent readEntry(long offset, int idx) throws IOException;

  /**
   * Reads the program header table record at {@code idx}.
   */
  public abstract Record readSymbol(long idx) throws IOException;

  /**
   * Reads the section header at {@code idx}.
   */
  public abstract Item readSectionHeader(int idx) throws IOException;
}
