package app.binary;

/**
 * Wrapper structure for a starting and end offset interval into a file.
 */
public abstract class Extent {
  /**
   * Start offset of the interval.
   */
  public long start;

  /**
   * End offset of the interval.
   */
  public long end;
}
