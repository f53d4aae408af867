package streams;

import java.io.Reader;

/** Kotlin's Reader.readText under the name the ticket screen imports: all the reader's text. */
public final class ReaderUtils {
    private ReaderUtils() {
    }

    public static String readAll(Reader reader) {
        return kotlin.io.TextStreamsKt.readText(reader);
    }
}
