/*
 * Keeps one random UUID string per install in a file under the app's files directory and hands it
 * out, caching it in a static field. getOrCreateId writes a new UUID only when the named file is
 * missing, then reads the file back, so the first value returned comes from disk. Once the cache
 * is set, later calls skip the file entirely, whatever id they pass.
 */
package app.device;

import android.content.Context;

import kotlin.text.Charsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;

public final class InstallationId {
    /**
     * Never cleared, so only the file name given on the first successful call is used.
     */
    private static String cachedId;
    public static final InstallationId INSTANCE = new InstallationId();

    private InstallationId() {
    }

    private final String readId(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        // The buffer is sized to the whole file, e.g. 36 bytes for a stored UUID string.
        byte[] bytes = new byte[(int)randomAccessFile.length()];
        randomAccessFile.readFully(bytes);
        randomAccessFile.close();
        return new String(bytes, Charsets.UTF_8);
    }

    private final void writeNewId(File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        String newId = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(newId, "randomUUID().toString()");
        byte[] bytes = newId.getBytes(Charsets.UTF_8);
        Intrinsics.checkNotNullExpressionValue(bytes, "(this as java.lang.String).getBytes(charset)");
        try {
            fos.write(bytes);
            fos.close();
        } catch (IOException e) {
            // Remove the partial file so the next call writes a fresh id.
            file.delete();
            fos.close();
            throw e;
        }

    }

    public final synchronized String getOrCreateId(Context context, String id) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(id, "id");
        if (cachedId == null) {
            File file = new File(context.getFilesDir(), id);

            try {
                if (!file.exists()) {
                    this.writeNewId(file);
                }

                cachedId = this.readId(file);
            } catch (Exception e) {
                // cachedId stays null when this throws, so the next call tries the file again.
                throw new RuntimeException(e);
            }
        }

        String result = cachedId;
        Intrinsics.checkNotNull(result);
        return result;
    }
}
