package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wrapper structure for a starting and end offset interval into a file.
 */
public class Entry64 extends Extent {
  /**
   * Reads the pair of 8-byte values at entry idx. Example: offset 100 and idx 3 give start at 148
   * and end at 156.
   */
  public Entry64(BinaryReader source, Header header, long offset, int idx) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(8);
    bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Entries are 16 bytes wide: two 8-byte values.
    long data = offset + idx * 16;
    this.start = source.readLong(bb, data);
    this.end = source.readLong(bb, data + 8L);
  }
}
