// Stand-in for the old support library's PagerAdapter (com.android.support:support-core-ui), which
// MaterialCalendarView 1.4.3's month and week adapters extend: AndroidX's PagerAdapter under the old name (see ViewPager).
package android.support.v4.view;

public abstract class PagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
