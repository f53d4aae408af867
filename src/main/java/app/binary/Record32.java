/*
 * Reads one 32-bit program header record, taking 4-byte values for offset, address, size and flags
 * at bytes 0, 4, 8 and 20 of the record.
 */
package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Record of the program header table, 32-bit layout.
 */
public class Record32 extends Record {
  public Record32(BinaryReader source, Header header, long idx) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(4);
    bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    // With a table offset of 52 and an entry size of 32, idx 2 starts at byte 116.
    long data = header.programHeaderOffset + (idx * header.programHeaderEntrySize);

    this.offset = source.readInt(bb, data);

    this.address = source.readInt(bb, data + 4);

    this.size = source.readInt(bb, data + 8);

    this.flags = source.readInt(bb, data + 20);
  }
}
