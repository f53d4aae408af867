/*
 * Decodes a 32-bit header from the data source in the given byte order: 4-byte table offsets at
 * bytes 28 and 32, and 2-byte program header entry size, count and section header entry size at
 * bytes 42, 44 and 46. It keeps the source so that readEntry, readSymbol and readSectionHeader can
 * build Entry32, Record32 and Item32, which locate their data from these fields.
 */
package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Header32 extends Header {
  /**
   * Data source to be read.
   */
  private final BinaryReader source;

  /**
   * @param source data source to be read
   */
  public Header32(boolean bigEndian, BinaryReader source) throws IOException {
    this.bigEndian = bigEndian;
    this.source = source;

    ByteBuffer bb = ByteBuffer.allocate(4);
    bb.order(bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Read, but not kept.
    source.readShort(bb, 16l);
    this.programHeaderOffset = source.readInt(bb, 28l);

    this.sectionHeaderOffset = source.readInt(bb, 32l);

    this.programHeaderEntrySize = source.readShort(bb, 42l);

    this.programHeaderCount = source.readShort(bb, 44l);

    this.sectionHeaderEntrySize = source.readShort(bb, 46l);

    // Read, but not kept.
    source.readShort(bb, 48l);

    source.readShort(bb, 50l);
  }

  @Override
  public Extent readEntry(long base, int idx) throws IOException{
    return new Entry32(this.source, this, base, idx);
  }

  @Override
  public Record readSymbol(long idx) throws IOException{
    return new Record32(this.source, this, idx);
  }

  @Override
  public Item readSectionHeader(int idx) throws IOException{
    return new Item32(this.source, this, idx);
  }
}
