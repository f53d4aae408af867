/*
 * Logging contract with debug, warning and error levels, each taking a tag.
 */
package app.bluetooth;

/**
 * Lightweight logging abstraction.
 */
public interface Logger {

    void debug(String tag, String message);

    void warning(String tag, String message);

    void error(String tag, String message, Throwable throwable);
}
