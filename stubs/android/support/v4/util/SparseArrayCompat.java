// Stand-in for the old support library's SparseArrayCompat (com.android.support:support-compat), which
// MaterialCalendarView 1.4.3 keeps its month views in: AndroidX's SparseArrayCompat under the old name (see ViewPager).
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
