package app.binary;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Reads unsigned little/big-endian values at absolute offsets of a file, through the caller's
 * buffer (whose byte order the caller has set).
 */
public class BinaryReader implements Closeable {
  private final FileInputStream stream;
  private final FileChannel channel;

  public BinaryReader(File file) throws IOException {
    this.stream = new FileInputStream(file);
    this.channel = stream.getChannel();
  }

  /** An unsigned 2-byte value. */
  public int readShort(ByteBuffer bb, long offset) throws IOException {
    read(bb, offset, 2);
    return bb.getShort() & 0xFFFF;
  }

  /** An unsigned 4-byte value. */
  public long readInt(ByteBuffer bb, long offset) throws IOException {
    read(bb, offset, 4);
    return bb.getInt() & 0xFFFFFFFFL;
  }

  /** An 8-byte value. */
  public long readLong(ByteBuffer bb, long offset) throws IOException {
    read(bb, offset, 8);
    return bb.getLong();
  }

  private void read(ByteBuffer bb, long offset, int length) throws IOException {
    bb.position(0);
    bb.limit(length);
    long read = 0;
    while (read < length) {
      int n = channel.read(bb, offset + read);
      if (n == -1) throw new EOFException();
      read += n;
    }
    bb.position(0);
  }

  @Override
  public void close() throws IOException {
    channel.close();
    stream.close();
  }
}
