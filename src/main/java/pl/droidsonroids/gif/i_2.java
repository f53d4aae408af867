/*
 * Holds a two-entry int array and the index constants 0 and 1.
 */
package pl.droidsonroids.gif;

public final class i_2 {
   public static final int[] a = new int[]{2130969165, 2130969362};
   public static final int b = 0;
   public static final int c = 1;
}
