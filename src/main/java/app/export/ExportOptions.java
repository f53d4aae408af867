/*
 * Holds the settings for writing out one bitmap: the target width and height, the compression
 * format and quality, the file name and directory, and a CacheKey. Each field is set once in the
 * constructor and only read after that.
 */
package app.export;

import android.graphics.Bitmap;

public class ExportOptions {
    private int width;
    private int height;
    private Bitmap.CompressFormat format;
    /**
     * Stored as given. Bitmap.compress expects a value from 0 to 100 and ignores it for PNG.
     */
    private int quality;
    private String fileName;
    /**
     * The directory and file name are kept separately; nothing in this class joins them into a
     * path.
     */
    private String directory;
    private CacheKey cacheKey;

    public ExportOptions(int width,
                         int height,
                         Bitmap.CompressFormat format,
                         int quality,
                         String fileName,
                         String directory,
                         CacheKey cacheKey) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.fileName = fileName;
        this.directory = directory;
        this.cacheKey = cacheKey;
    }

    public Bitmap.CompressFormat getFormat() {
        return format;
    }

    public int getQuality() {
        return quality;
    }

    public CacheKey getCacheKey() {
        return cacheKey;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
