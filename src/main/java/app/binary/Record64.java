/*
 * Reads one 64-bit program header record: a 4-byte offset at byte 0, then 8-byte address, size and
 * flags at bytes 8, 16 and 40.
 */
package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Record of the program header table, 64-bit layout.
 */
public class Record64 extends Record {
  public Record64(BinaryReader source, Header header, long idx) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(8);
    bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // With a table offset of 64 and an entry size of 56, idx 1 starts at byte 120.
    long data = header.programHeaderOffset + (idx * header.programHeaderEntrySize);

    this.offset = source.readInt(bb, data);

    this.address = source.readLong(bb, data + 8);

    this.size = source.readLong(bb, data + 16);

    this.flags = source.readLong(bb, data + 40);
  }
}
