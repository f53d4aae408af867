package services;

import androidx.fragment.app.Fragment;

/** A list's load callback that reaches only a fragment that still has its view (app.feature.FragmentGuard), under the name part of the code uses. */
public abstract class ListCallback<T> extends app.feature.FragmentGuard<T> {
    public ListCallback(Fragment fragment) {
        super(fragment);
    }
}
