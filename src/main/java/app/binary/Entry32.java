package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wrapper structure for a starting and end offset interval into a file.
 */
public class Entry32 extends Extent {
  /**
   * Reads the pair of 4-byte values at entry idx. Example: offset 100 and idx 3 give start at 124
   * and end at 128.
   */
  public Entry32(BinaryReader source, Header header, long offset, int idx) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(4);
    bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // Entries are 8 bytes wide: two 4-byte values.
    long data = offset + idx * 8;
    this.start = source.readInt(bb, data);
    this.end = source.readInt(bb, data + 4L);
  }
}
