/*
 * Reads one 4-byte value, 44 bytes into section header idx, which starts at sectionHeaderOffset
 * plus idx times sectionHeaderEntrySize.
 */
package app.binary;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Item64 extends Item {
  public Item64(BinaryReader source, Header header, int idx) throws IOException {
    ByteBuffer bb = ByteBuffer.allocate(8);
    bb.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

    long data = header.sectionHeaderOffset + (idx * header.sectionHeaderEntrySize);

    this.offset = source.readInt(bb, data + 44);
  }
}
