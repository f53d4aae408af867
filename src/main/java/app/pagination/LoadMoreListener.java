/*
 * Pager that asks for another page when a chosen element of the last loaded page is bound.
 */
package app.pagination;

import kotlin.jvm.internal.Intrinsics;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Pager;

public class LoadMoreListener extends Pager {

    private final int threshold;

    public LoadMoreListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onElementBound(Page page, Element<?> element, Presenter<?> presenter, int adapterPosition, int elementPosition) {
        Intrinsics.checkNotNullParameter(page, "page");
        Intrinsics.checkNotNullParameter(element, "element");
        Intrinsics.checkNotNullParameter(presenter, "presenter");
        // The threshold is 1-based and clamped: a threshold of 5 fires at element 4, and 0 or less
        // fires at element 0. Pages other than the last never trigger a request.
        if (elementPosition == Math.max(threshold-1, 0) && page.isLastPage()) {
            requestPage();
        }
    }
}
