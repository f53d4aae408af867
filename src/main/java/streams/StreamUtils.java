package streams;

import java.io.Closeable;
import java.io.IOException;

/** Closes a stream and ignores a failure to close it (the ticket screen's template asset). */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
