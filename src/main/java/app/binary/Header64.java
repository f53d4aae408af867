/*
 * Decodes a 64-bit header from the data source in the given byte order: 8-byte table offsets at
 * bytes 32 and 40, and 2-byte program header entry size, count and section header entry size at
 * bytes 54, 56 and 58. It keeps the source so that readEntry, readSymbol and readSectionHeader can
 * build Entry64, Record64 and Item64, which locate their data from these fields.
 */
package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Header64 extends Header {
  /**
   * Data source to be read.
   */
  private final BinaryReader source;

  /**
   * @param source data source to be read
   */
  public Header64(boolean bigEndian, BinaryReader source) throws IOException {
    this.bigEndian = bigEndian;
    this.source = source;

    ByteBuffer bb = ByteBuffer.allocate(8);
    bb.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Read, but not kept.
    source.readShort(bb, 16l);
    this.programHeaderOffset = source.readLong(bb, 32l);

    this.sectionHeaderOffset = source.readLong(bb, 40l);

    this.programHeaderEntrySize = source.readShort(bb, 54l);

    this.programHeaderCount = source.readShort(bb, 56l);

    this.sectionHeaderEntrySize = source.readShort(bb, 58l);

    // Read, but not kept.
    source.readShort(bb, 60l);

    source.readShort(bb, 62l);
  }

  @Override
  public Extent readEntry(long base, int idx) throws IOException{
    return new Entry64(this.source, this, base, idx);
  }

  @Override
  public Record readSymbol(long idx) throws IOException{
    return new Record64(this.source, this, idx);
  }

  @Override
  public Item readSectionHeader(int idx) throws IOException{
    return new Item64(this.source, this, idx);
  }
}
