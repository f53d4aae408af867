// androidx.fragment's FragmentStatePagerAdapter (served) under the name the minified build gave it (the exhibitor
// gallery's pager adapter extends it); hands on to the served class.
package androidx.fragment.app;

public abstract class m_2 extends FragmentStatePagerAdapter {
    public m_2(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }
}
