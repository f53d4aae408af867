/*
 * Wraps a Fragment so that asynchronous results reach the subclass's onFragmentReady only while
 * that fragment is attached and still has a view. Results that arrive after that are dropped
 * without notice.
 */
package app.feature;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class FragmentGuard<T> {

    private final Fragment fragment;

    /**
     * A null fragment is rejected at construction, so every guard that gets built holds a
     * fragment.
     */
    public FragmentGuard(Fragment fragment) {
        this.fragment = fragment;
        if (fragment == null) {
            throw new IllegalStateException("Required value was null.".toString());
        }
    }

    /**
     * Called only from dispatchIfActive, after the attachment and view checks pass.
     */
    protected abstract void onFragmentReady(boolean success, T result);

    // Forwards the result only while the fragment is attached and still has a view.
    public final void dispatchIfActive(boolean success, T obj) {
        Fragment it = this.fragment;
        if (it != null && it.getActivity() != null) {
            View view = it.getView();
            if (view != null) {
                onFragmentReady(success, obj);
            }
        }
    }

    public final Fragment getFragment() {
        return this.fragment;
    }
}
