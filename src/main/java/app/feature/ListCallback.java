package app.feature;

import androidx.fragment.app.Fragment;

/** A list's load callback that reaches only a fragment that still has its view (FragmentGuard), under the name the event questions use. */
public abstract class ListCallback<T> extends FragmentGuard<T> {
    public ListCallback(Fragment fragment) {
        super(fragment);
    }
}
